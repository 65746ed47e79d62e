/*
 * Hosts the video search screen. onCreate colours the system bars, sets the layout and reads the
 * mode extra that SearchFragmentLLP later copies into its adapter. It then installs the toolbar
 * with an up button and a blank title. It makes the status bar translucent and pads the content by
 * the system bar insets that SystemBarTintManager reports. Ads are refreshed once the screen is
 * built and again after every configuration change.
 */
package audio.converter.video.cutter.mp3.cutter.video.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;

import audio.converter.video.cutter.mp3.cutter.R;
import audio.converter.video.cutter.mp3.cutter.act.ActivityAdsLLP;

import app.core.base.common.shared.lib.util.Constants;

import com.readystatesoftware.systembartint.SystemBarTintManager;

public class ActivityVideoSearchLLP extends ActivityAdsLLP
{
    /**
     * Starts at 3 but is replaced in onCreate by the EXTRA_MODE extra.
     */
    public int mode = 3;
    public SystemBarTintManager windowHelper;

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        adHelper.refreshAds(false, true, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The bar colours are set on the window before the content view is inflated.
        int navigationBarColor = getResources().getColor(R.color.app_bg);
        getWindow().setNavigationBarColor(navigationBarColor);
        getWindow().setStatusBarColor(getResources().getColor(R.color.rating_green));
        setContentView(R.layout.video_search_llp);
        // The launching intent must carry extras, or getExtras() returns null and this line
        // throws. If the extras lack the key, getInt gives 0.
        mode = getIntent().getExtras().getInt(Constants.EXTRA_MODE);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle("");

        try
        {
            // A translucent status bar lets content draw beneath it, which the padding below then
            // offsets.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            windowHelper = new SystemBarTintManager(this);

            // the tint views show only where the system has that bar
            windowHelper.setStatusBarTintEnabled(true);
            windowHelper.setNavigationBarTintEnabled(true);
            // pad the content so it is not drawn under the translucent system bars
            SystemBarTintManager.SystemBarConfig insets = windowHelper.getConfig();
            // The top inset moves the content below the status bar.
            int top = insets.getPixelInsetTop(false);
            // Side padding is used only when the navigation bar is not at the bottom and bottom
            // padding only when it is, so the two never apply together.
            int right = insets.getPixelInsetRight();
            int bottom = insets.getPixelInsetBottom();
            findViewById(android.R.id.content).setPadding(0, top, right, bottom);
        }
        catch(Exception e)
        {
            // A failure in the tint setup is only logged. The screen keeps whatever padding it
            // had, and onCreate still reaches the ad refresh.
            e.printStackTrace();
        }
        adHelper.refreshAds(false, true, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            // The toolbar's up button closes the screen. The item is still passed to the
            // superclass handler afterwards.
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
