package d.d.a;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;

import audio.converter.video.cutter.mp3.cutter.R;

/**
 * List adapter for the open-source libraries dialog: one itemLayout row per attribution, in the
 * set's order, with one licenseLayout line per licence name. The click listeners may be null.
 */
public class a extends BaseAdapter {
    /**
     * A fixed list taken once, so later changes to the caller's set are not seen and positions
     * stay valid.
     */
    private final List<d.d.a.d.a> attributions;
    private final int itemLayout;
    private final int licenseLayout;
    private final View.OnClickListener onLicenseClick;
    private final View.OnClickListener onWebsiteClick;

    public a(SortedSet<d.d.a.d.a> attributions, int itemLayout, int licenseLayout,
             View.OnClickListener onLicenseClick, View.OnClickListener onWebsiteClick) {
        this.attributions = new ArrayList<>(attributions);
        this.itemLayout = itemLayout;
        this.licenseLayout = licenseLayout;
        this.onLicenseClick = onLicenseClick;
        this.onWebsiteClick = onWebsiteClick;
    }

    @Override
    public int getCount() {
        return attributions.size();
    }

    @Override
    public d.d.a.d.a getItem(int position) {
        return attributions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as id; the list never changes after construction, so ids stay put.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // A recycled row is reused. Every field it shows is overwritten below, so text from its
        // previous attribution does not remain.
        View view = convertView != null ? convertView : inflater.inflate(itemLayout, parent, false);
        d.d.a.d.a attribution = getItem(position);

        ((TextView) view.findViewById(R.id.attribution_name)).setText(attribution.name);
        // Lines are joined without a leading separator: ["A", "B"] gives "A\nB". The note, when
        // present, follows after one more newline.
        StringBuilder copyrights = new StringBuilder();
        for (String c : attribution.copyrights) {
            if (copyrights.length() > 0)
                copyrights.append('\n');
            copyrights.append(c);
        }
        if (attribution.note != null)
            copyrights.append('\n').append(attribution.note);
        ((TextView) view.findViewById(R.id.attribution_copyrights)).setText(copyrights);

        LinearLayout licenses = view.findViewById(R.id.attribution_licenses);
        // Recycled rows still hold the licence lines of their last attribution; without clearing,
        // lines would pile up on each rebind.
        licenses.removeAllViews();
        for (String licenseName : attribution.licenseNames) {
            TextView line = (TextView) inflater.inflate(licenseLayout, licenses, false);
            line.setText(licenseName);
            // The tag holds the licence name, so the listener can read it back with getTag.
            line.setTag(licenseName);
            if (onLicenseClick != null)
                line.setOnClickListener(onLicenseClick);
            licenses.addView(line);
        }

        TextView website = view.findViewById(R.id.attribution_website);
        website.setText(attribution.website);
        // The tag lets the website listener get the address without knowing the row.
        website.setTag(attribution.website);
        if (onWebsiteClick != null)
            website.setOnClickListener(onWebsiteClick);
        return view;
    }
}
