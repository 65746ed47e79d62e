package audio.converter.video.cutter.mp3.cutter;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import androidx.cursoradapter.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import audio.converter.video.cutter.mp3.cutter.util.TimerUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Binds MediaStore video rows to video_row views, loading each thumbnail through the shared
 * ImageLoader.
 */
public class TodoCursorAdapter extends CursorAdapter {
    public TodoCursorAdapter(Context context, Cursor cursor, int flags) {
        // The flags argument is ignored and 0 is always passed, so the adapter does not
        // auto-requery on content changes.
        super(context, cursor, 0);
    }

    // The newView method is used to inflate a new view and return it,
    // you don't bind any data to the view at this point.
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.video_row, parent, false);
    }

    // The bindView method is used to bind all data to a given view
    // such as setting the text on a TextView.
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ImageView imagePreview = (ImageView) view.findViewById(R.id.image_preview);
        TextView nameFile = (TextView) view.findViewById(R.id.file_name);
        TextView duration = (TextView)view.findViewById(R.id.duration);
        String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.TITLE));
        String durate = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION));
        int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns._ID));

        nameFile.setText(title);
        // DURATION can be null for unscanned files. The row then shows no duration.
        if(durate != null) {
            duration.setText(TimerUtils.toFormattedTime(Integer.parseInt(durate)));
        } else {
            duration.setText("");
        }

        // The image is keyed by the video content URI, for example EXTERNAL_CONTENT_URI plus
        // "/42", so ImageLoader must be able to decode thumbnails from content URIs.
        Uri uri =  ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                id);
        ImageLoader.getInstance().displayImage(uri.toString(), imagePreview);
    }
}
