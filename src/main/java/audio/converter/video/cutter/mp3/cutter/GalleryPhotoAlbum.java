/*
 * Holds one photo album's bucket id, bucket name, date-taken string, data string and item count as
 * a mutable bean that lists of ListItem can hold; each setter stores its value and each getter
 * returns it unchanged.
 */
package audio.converter.video.cutter.mp3.cutter;

import audio.converter.video.cutter.mp3.cutter.data.ListItem;

public class GalleryPhotoAlbum implements ListItem{
    private long   bucketId;
    private String bucketName;
    private String dateTaken;
    private String data;
    private int    totalCount;

    public long getBucketId() {
        return bucketId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getData() {
        return data;
    }

    public String getDateTaken() {
        return dateTaken;
    }

    public int getTotalCount() {
        return totalCount;
    }

    @Override
    public int getType() {
        // Every album reports list type 0; callers that take a ListItem choose how to handle it by
        // this value.
        return 0;
    }

    public void setBucketId( long bucketId ) {
        this.bucketId = bucketId;
    }

    public void setBucketName( String bucketName ) {
        this.bucketName = bucketName;
    }

    public void setData( String data ) {
        this.data = data;
    }

    public void setDateTaken( String dateTaken ) {
        this.dateTaken = dateTaken;
    }

    public void setTotalCount( int totalCount ) {
        this.totalCount = totalCount;
    }
}
