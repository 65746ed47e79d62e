package audio.converter.video.cutter.mp3.cutter;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import audio.converter.video.cutter.mp3.cutter.adapter.ResultTabsPagerAdapter;

import java.util.ArrayList;

/**
 * Hosts a tabbed ViewPager whose pages come from ResultTabsPagerAdapter, with action bar tabs kept
 * in step with page swipes.
 */
public class ResultFragment extends Fragment implements AdapterView.OnItemClickListener{
    ArrayList<String> names = new ArrayList<>();
    private ViewPager viewPager;
    private ResultTabsPagerAdapter pagerAdapter;
    private ActionBar actionBar;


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
        // getActionBar returns the platform action bar, which is null under an AppCompat toolbar
        // theme, so the calls below would throw.
        actionBar = getActivity().getActionBar();
        // The child fragment manager ties the tab fragments' lifecycle to this fragment rather
        // than to the activity.
        pagerAdapter=new ResultTabsPagerAdapter(getChildFragmentManager(), getActivity());

        viewPager.setAdapter(pagerAdapter);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
             
            public final void onPageScrolled(int page, float positionOffset, int positionOffsetPixels) {}
     
            public final void onPageSelected(int page) {
                // Only page-to-tab is synced here. The action bar tab count must match the
                // adapter's page count, or selecting a missing index throws.
                actionBar.setSelectedNavigationItem(page);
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
