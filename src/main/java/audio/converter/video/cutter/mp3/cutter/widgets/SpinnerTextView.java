/*
 * Makes a text view act as a picker. It shows a title taken from XML, and a click opens a dialog
 * listing the items from the same attributes. Picking an entry shows it as the text and stores its
 * index. When a listener is set, it is cast to the editor's output-format listener. The picker
 * then writes an extension built from the editor's settingsButton selection into the editor and
 * sets its hasOutputFile flag.
 */
package audio.converter.video.cutter.mp3.cutter.widgets;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;

import audio.converter.video.cutter.mp3.cutter.cutter.ActivityAudioEditorLLP;

import com.app.media.editor.common.core.Styleables;

public class SpinnerTextView extends AppCompatTextView implements View.OnClickListener {
	public interface ItemSelectedListener {
	}

	public ItemSelectedListener listener;
	public int selectedIndex;
	public String title;
	public CharSequence[] items;

	public SpinnerTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(attrs);
	}

	public SpinnerTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(attrs);
	}

	public final void readAttributes(AttributeSet attrs) {
		if (attrs != null) {
			// In the styleable array, index 0 holds the item array and index 1 holds the title.
			TypedArray a = getContext().obtainStyledAttributes(attrs, Styleables.spinnerTextViewAttrs);
			title = a.getString(1);
			items = a.getTextArray(0);
			a.recycle();
		}
		// -1 means nothing has been picked yet.
		selectedIndex = -1;
		// Falls back to "" so that setText and the dialog title never get null.
		if (title == null) {
			title = "";
		}
		setText(title);
		setOnClickListener(this);
	}
    

	@Override
	public void onClick(View v) {
		new AlertDialog.Builder(getContext()).setTitle(title).setItems(items, new DialogInterface.OnClickListener() {
			@Override
            public void onClick(DialogInterface dialog, int which) {
				selectedIndex = which;
				setText(items[selectedIndex]);
				if (listener != null) {
                    // The listener must be an ActivityAudioEditorLLP.OutputFormatListener; any
                    // other type throws ClassCastException here.
                    ActivityAudioEditorLLP.OutputFormatListener outputFormatListener = (ActivityAudioEditorLLP.OutputFormatListener) listener;
                    // The extension comes from the editor's settingsButton, not from this view.
                    // For example, items {mp3, wav} with index 1 give ".wav". An index outside the
                    // array concatenates null, giving ".null".
                    outputFormatListener.editor.outputExtension = "." + ((outputFormatListener.editor.settingsButton.selectedIndex >= 0 && outputFormatListener.editor.settingsButton.selectedIndex < outputFormatListener.editor.settingsButton.items.length ? outputFormatListener.editor.settingsButton.items[outputFormatListener.editor.settingsButton.selectedIndex].toString() : null));
                    outputFormatListener.editor.hasOutputFile = true;
				}
			}
		}).create().show();
	}
}
