/*
 * Inflates fragment_result, attaches a ResultTabsPagerAdapter to its ViewPager, then fills the tab
 * strip with one TextView per page. The viewPager and tabLayout fields are shared by two listeners
 * that keep the two views in step: a tab click selects its page, and a page change marks and
 * scrolls to its tab. The adapter must be set before the tabs are built, because the loop reads
 * its page count and titles and the initial selection reads the pager's current item. The other
 * lifecycle overrides only call super, and onItemClick does nothing.
 */
package audio.converter.video.cutter.mp3.cutter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import audio.converter.video.cutter.mp3.cutter.adapter.ResultTabsPagerAdapter;
import audio.converter.video.cutter.mp3.cutter.widgets.SlidingTabLayoutLLP;

import java.util.ArrayList;

/**
 * Hosts a tabbed ViewPager whose pages come from ResultTabsPagerAdapter, with the layout's tab strip
 * kept in step with page swipes.
 */
public class ResultFragment extends Fragment implements AdapterView.OnItemClickListener{
    ArrayList<String> names = new ArrayList<>();
    private ViewPager viewPager;
    private ResultTabsPagerAdapter pagerAdapter;
    private SlidingTabLayoutLLP tabLayout;


    public ResultFragment(){

    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_result, container, false);
        viewPager=(ViewPager)rootView.findViewById(R.id.pager);
        tabLayout = (SlidingTabLayoutLLP) rootView.findViewById(R.id.sliding_tabs);
        // The child fragment manager ties the pages' fragments to this fragment's lifecycle rather
        // than the activity's.
        pagerAdapter=new ResultTabsPagerAdapter(getChildFragmentManager(), getActivity());

        viewPager.setAdapter(pagerAdapter);
        // One tab per page, titled by the adapter; a tap shows its page.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            // Inflating against tabStrip with attachToRoot false gives the tab the strip's layout
            // params; it is added explicitly further down.
            TextView tab = (TextView) inflater.inflate(R.layout.result_tab, tabLayout.tabStrip, false);
            tab.setText(pagerAdapter.getPageTitle(i));
            // A final copy of i lets the click listener capture this tab's own page index rather
            // than the loop variable.
            final int page = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(page);
                }
            });
            tabLayout.tabStrip.addView(tab);
        }
        // Marks the tab of the pager's starting page; this assumes the adapter has at least one
        // page, since the strip's child at that index must exist.
        tabLayout.tabStrip.getChildAt(viewPager.getCurrentItem()).setSelected(true);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
             
            public final void onPageScrolled(int page, float positionOffset, int positionOffsetPixels) {}
     
            public final void onPageSelected(int page) {
                // Page-to-tab: marks the page's tab and scrolls it into view.
                for (int i = 0; i < tabLayout.tabStrip.getChildCount(); i++) {
                    tabLayout.tabStrip.getChildAt(i).setSelected(i == page);
                }
                // Scrolls so the selected tab's left edge sits tabSize pixels from the strip's
                // left edge: a tab at left 600 with tabSize 200 scrolls to x = 400.
                tabLayout.smoothScrollTo(tabLayout.tabStrip.getChildAt(page).getLeft() - tabLayout.tabSize, 0);
            }
     
            public final void onPageScrollStateChanged(int arg0) {}
        });


        return rootView;
    }
    @Override
    public void onDetach() {
        super.onDetach();
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
