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

public class TodoCursorAdapterPopup extends CursorAdapter {
    public TodoCursorAdapterPopup(Context context, Cursor cursor, int flags) {
        // The flags argument is ignored and 0 is always passed.
        super(context, cursor, 0);
    }

    // The newView method is used to inflate a new view and return it,
    // you don't bind any data to the view at this point.
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.video_row_pop_up, parent, false);
    }

    // The bindView method is used to bind all data to a given view
    // such as setting the text on a TextView.
    @Override
    public void bindView(final View view, final Context context, Cursor cursor) {
        ImageView imagePreview = (ImageView) view.findViewById(R.id.image_preview);
        TextView nameFile = (TextView) view.findViewById(R.id.file_name);
        TextView duration = (TextView)view.findViewById(R.id.duration);
        ImageView menu = (ImageView) view.findViewById(R.id.video_more);
        // A new listener is set on every bind, since views are recycled. The final row view is
        // captured so the click reaches the row currently shown.
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            view.performLongClick();
            }
        });

        String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.TITLE));
        String durate = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION));
        int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns._ID));

        nameFile.setText(title);
        // A null duration clears the recycled view's previous duration text.
        if(durate != null) {
            duration.setText(TimerUtils.toFormattedTime(Integer.parseInt(durate)));
        } else {
            duration.setText("");
        }
        Uri uri =  ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                id);
        ImageLoader.getInstance().displayImage(uri.toString(), imagePreview);
    }


}
