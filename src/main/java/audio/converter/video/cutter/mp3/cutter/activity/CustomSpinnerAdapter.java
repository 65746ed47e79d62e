/*
 * Shows SpinnerItem names in a spinner. getView draws the closed, selected entry with the
 * spinner_selected_item layout, and getDropDownView draws each open row with spinner_list_item.
 * Both put the item's getName() into the R.id.text view at the given position.
 */
package audio.converter.video.cutter.mp3.cutter.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import audio.converter.video.cutter.mp3.cutter.R;

import java.util.List;

public class CustomSpinnerAdapter extends ArrayAdapter<SpinnerItem> {

    private Context context;
    List<SpinnerItem> items = null;

    public CustomSpinnerAdapter(Context context, List<SpinnerItem> list) {
        super(context, R.layout.spinner_selected_item, list);
        this.context = context;
        items = list;
    }

    /**
     * Reuses theConvertView when one is given, and caches its TextView in a ViewHolder tag so
     * findViewById runs only once per row view.
     */
    @Override
    public View getDropDownView(int position, View theConvertView, ViewGroup parent) {
        View listItem = theConvertView;
        if (listItem == null) {
            LayoutInflater layoutInflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            listItem = layoutInflator.inflate(R.layout.spinner_list_item, parent, false);
        }
        // The tag is checked apart from the null check, so a reused view that has no holder yet
        // still gets one.
        ViewHolder viewHolder = (ViewHolder) listItem.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder();
            viewHolder.textView = (TextView) listItem.findViewById(R.id.text);
            listItem.setTag(viewHolder);
        }

        SpinnerItem item = items.get(position);
        viewHolder.textView.setText(item.getName());
        return listItem;
    }

    @Override
    public View getView(int position, View theConvertView, ViewGroup parent) {
        View listItem = theConvertView;
        if (listItem == null) {
            // Inflated without a parent, and the text view is looked up again on every call
            // because no holder is used here.
            listItem = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.spinner_selected_item, null);
        }
        TextView textView = (TextView) listItem.findViewById(R.id.text);
        textView.setText(items.get(position).getName());
        return listItem;
    }

    /**
     * Used only by getDropDownView to cache the row's text view.
     */
    private final static class ViewHolder {
        TextView textView;
    }
}
