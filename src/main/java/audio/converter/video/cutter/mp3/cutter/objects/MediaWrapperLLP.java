/*
 * Holds one media file's path, name, modification time and size, read from the file system when
 * built from a path. It travels between components either as an Android parcel or through Java
 * serialization. The parcel stores the name, the path string, the Uri text and two longs, and the
 * Parcel constructor reads them back in that same order. Java serialization leaves out the Uri,
 * and readObject rebuilds it from the stored path.
 */
package audio.converter.video.cutter.mp3.cutter.objects;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Objects;

public class MediaWrapperLLP implements Serializable, Parcelable
{

    /**
     * Android uses this to rebuild instances from a parcel; each entry is read by the Parcel
     * constructor.
     */
    public static final Creator CREATOR = new Creator()
    {
        @Override
        public Object createFromParcel(Parcel source)
        {
            return new MediaWrapperLLP(source);
        }

        @Override
        public Object[] newArray(int size)
        {
            return new MediaWrapperLLP[size];
        }
    };
    public String uriString;
    /** Uri is not Serializable: it is left out of the stream and rebuilt from uriString. */
    public transient Uri uri;
    public String fileName;
    public long lastModified = 0;
    public long size = 0;

    /**
     * The path must be non-null. Name, time and size come from java.io.File, so a path with no
     * file behind it gets 0 for both lastModified and size.
     */
    public MediaWrapperLLP(String uriString)
    {
        Objects.requireNonNull(uriString, "uri was null");
        File f = new File(uriString);
        this.uri = Uri.fromFile(f);
        this.fileName = f.getName();
        this.uriString = uriString;
        this.lastModified = f.lastModified();
        this.size = f.length();
    }

    public Long getLastModified()
    {
        return lastModified;
    }

    public Long getSize()
    {
        return size;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }


    /**
     * The write order here must match the read order in the Parcel constructor. uri must be
     * non-null or toString throws.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(fileName);
        dest.writeString(uriString);
        dest.writeString(uri.toString());
        dest.writeLong(this.lastModified);
        dest.writeLong(this.size);
    }

    public MediaWrapperLLP(Parcel in)
    {
        fileName = in.readString();
        uriString = in.readString();
        uri = Uri.parse(in.readString());
        this.lastModified = in.readLong();
        this.size = in.readLong();
    }

    /**
     * The default fields are read first, so uriString is already set when the transient uri is
     * rebuilt from it.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        uri = Uri.fromFile(new File(uriString));
    }
}
