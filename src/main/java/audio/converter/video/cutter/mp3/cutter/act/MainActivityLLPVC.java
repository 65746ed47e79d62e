/*
 * Hosts the app's main screen, where a toolbar and navigation drawer switch one fragment container
 * between the audio converter or cutter, video converter and results screens. Every swap goes
 * through replaceFragment under the tag "myfragmenttag", and currentTab records which screen is
 * shown, so choosing it again does nothing. onCreate wires the drawer, configures the rate dialog
 * and remote configuration, then asks for storage permission through SDPermissionReq, which shows
 * the first screen once permission is held. When the service is enabled it binds to CmdService,
 * whose progress and EventBus string messages drive a progress overlay with a cancel button, and
 * onDestroy releases the listener and binding.
 */
package audio.converter.video.cutter.mp3.cutter.act;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import audio.converter.video.cutter.mp3.cutter.MyApplication;
import audio.converter.video.cutter.mp3.cutter.R;

import audio.converter.video.cutter.mp3.cutter.config.ConfigListener;
import audio.converter.video.cutter.mp3.cutter.ResultFragment;
import audio.converter.video.cutter.mp3.cutter.activity.AudioConverterFragment;
import audio.converter.video.cutter.mp3.cutter.activity.AudioCutterFragment;
import audio.converter.video.cutter.mp3.cutter.fragments.VideoFragment;

import com.admob.ads.CmdService;
import com.admob.ads.ServiceUtils;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.navigation.NavigationView;

import d.d.a.d.c_2;

import d.f.d.t.e_2;
import d.f.d.t.l;
import d.f.d.t.o;

import app.rate.dialog.OnRateClickListener;
import app.rate.dialog.RateDialogManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.AfterPermissionGranted;

/**
 * Extends the EventBus-aware permission activity for its storage checks, and implements
 * ServiceConnection itself so that binding to CmdService reports back to onServiceConnected and
 * onServiceDisconnected here.
 */
public class MainActivityLLPVC extends PermissionActivityWithEventBusLLP implements ServiceConnection {

    public SharedPreferences preferences;
    public Toolbar toolbar;
    /**
     * Assigned only in SDPermissionReq, from the fragment found under "myfragmenttag".
     * replaceFragment and the drawer never update it, so it can be null or older than the screen
     * shown, and onPause removes it only when non-null.
     */
    public Fragment currentFragment;
    /**
     * -1 means no screen has been chosen yet, so the first selection never matches audioTab,
     * videoTab or resultsTab (1, 2, 3) and always builds a fragment.
     */
    public int currentTab = -1;
    public int audioTab=1;
    public int videoTab=2;
    public int resultsTab=3;
    /**
     * True during the 3000 ms after a first back press; a second press inside that window finishes
     * the activity.
     */
    public boolean exitPending;
    /**
     * Non-null only when onCreate bound to the service, which is the only case in which onDestroy
     * unbinds.
     */
    public ServiceUtils.ServiceToken serviceToken;
    public View progressViewHolder;
    public CmdService cmdService;
    public TextView progressText;
    public TextView cancelButton;
    public TextView progressTitle;
    public NavigationView navigationView;



    /**
     * EasyPermissions calls this method again once every permission requested with code 123 is
     * granted, and 123 is the code requestStoragePermission uses. Without permission it only
     * starts the request and shows no screen.
     */
    @AfterPermissionGranted(123)
    public void SDPermissionReq() {
        if (hasStoragePermission()) {
            try {
                currentFragment = getSupportFragmentManager().findFragmentByTag("myfragmenttag");
                // With currentTab at -1, this call builds AudioConverterFragment and sets
                // currentTab to audioTab. The later selectFragment(0) calls then find currentTab
                // equal to audioTab and replace nothing.
                selectFragment(0);
                if (currentFragment == null)
                    selectFragment(0);
                else {
                    // An audio fragment restored under the tag only marks the audio tab as
                    // current.
                    if (currentFragment instanceof AudioCutterFragment || currentFragment instanceof AudioConverterFragment)
                        currentTab = audioTab;
                    else
                        selectFragment(0);
                }
                AdHelper.refreshAds(false,true,true);
            }catch (Exception e){e.printStackTrace();}
        }else{
            requestStoragePermission();
        }
    }

    /**
     * Id 0 maps to the audio converter, built only when the audio tab isn't already current. Id 12
     * maps to the audio cutter, built every time. Any other id leaves the fragment null, and
     * replaceFragment then does nothing.
     */
    public final void selectFragment(int itemid){
        Fragment f=null;
        switch (itemid){
            case 0:
                if(currentTab!=audioTab){
                    f=new AudioConverterFragment();
                    currentTab = audioTab;
                }
                break;
            case 12:
                f=new AudioCutterFragment();
                break;
        }
        replaceFragment(f, false);
    }
    /**
     * Defers the swap through a Handler on the calling thread's looper, so the transaction runs
     * after the current callback returns. The swap is skipped if the activity is finishing by
     * then, and any exception from commit, such as one thrown after state was saved, is printed
     * and dropped.
     */
    public final void replaceFragment(final Fragment fragment, final boolean addToBackStack) {
        if (fragment != null) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) return;
                        try {
                            FragmentManager fragmentManager = getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            // The fixed tag is what SDPermissionReq looks up, and each screen
                            // replaces the previous one in the single container.
                            fragmentTransaction.replace(R.id.fragment_container_view, fragment, "myfragmenttag");
                            if (addToBackStack)
                                fragmentTransaction.addToBackStack("myfragmenttag");
                            fragmentTransaction.commit();
                        }catch (Exception e){e.printStackTrace();}
                    }
                });
        }
    }

    @Override
    public void onBackPressed() {
        if (exitPending) {
            finish();
        } else {
            Toast.makeText(this, R.string.doubleexit, Toast.LENGTH_SHORT).show();
            exitPending = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 3000);
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Refreshes ads with the same flags that SDPermissionReq uses.
        AdHelper.refreshAds(false,true,true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setNavigationBarColor(getResources().getColor(R.color.app_bg));
        getWindow().setStatusBarColor(getResources().getColor(R.color.rating_green));
        setContentView(R.layout.main_llp);
        String packageName = getPackageName();
        // A package name whose hash differs from the fixed value calls finish(), but onCreate
        // still runs to its end, because finish() only schedules the close.
        if(packageName.hashCode() != -1950692109)
            finish();

        // Views are looked up only after setContentView, because findViewById searches the
        // inflated main_llp layout.
        progressTitle =findViewById(R.id.progresstitle);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        progressViewHolder = findViewById(R.id.progressviewholder);
        progressText = findViewById(R.id.txt_progress);
        cancelButton = findViewById(R.id.txt_cancel);

        // The toolbar must become the support action bar before getSupportActionBar() can return
        // it for the drawer toggle and the title set below.
        setSupportActionBar(toolbar);

        ActionBarDrawerToggle actionBarDrawerToggle = null;
        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
             // The two string ids are the toggle's open and close descriptions. Each drawer open
             // or close invalidates the options menu, so onCreateOptionsMenu runs again.
             actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.app_name, R.string.app_name) {
                public void onDrawerClosed(View view) {
                    supportInvalidateOptionsMenu();
                }

                public void onDrawerOpened(View drawerView) {
                    supportInvalidateOptionsMenu();
                }
            };

            actionBarDrawerToggle.setDrawerIndicatorEnabled(true);
            drawer.addDrawerListener(actionBarDrawerToggle);
            actionBarDrawerToggle.syncState();
        }
        actionBarDrawerToggle.setDrawerIndicatorEnabled(true);
        drawer.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();


        // A drawer choice first closes the drawer, then switches screens only when the target tab
        // isn't already current. The share, licence, more-apps and privacy items mirror
        // onOptionsItemSelected but skip its permission check, and returning false leaves the
        // tapped item unmarked as selected.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
               drawer.closeDrawers();
                int itemId=item.getItemId();
                Fragment f=null;
                if(itemId == R.id.nav_vid_conv){
                    if (currentTab != videoTab) {
                        f = new VideoFragment();
                        currentTab = videoTab;
                        replaceFragment(f, false);
                        getSupportActionBar().show();
                    }
                }else if(itemId == R.id.nav_audi_conv){
                    if (currentTab != audioTab) {
                        // The audio tab shows the cutter when MyApplication.proAudio is set and
                        // the converter otherwise; both count as audioTab.
                        if(!MyApplication.proAudio){
                            f = new AudioConverterFragment();
                            currentTab = audioTab;
                            replaceFragment(f, false);
                        }else{
                            f = new AudioCutterFragment();
                            currentTab = audioTab;
                            replaceFragment(f, false);
                        }
                    }
                } else if(itemId == R.id.nav_vid_results){
                    if (currentTab != resultsTab) {
                        f = new ResultFragment();
                        currentTab = resultsTab;
                        replaceFragment(f, false);
                    }
                }else if(itemId == R.id.action_sendapp){
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    // Shares, as plain text, a store link that ends in this app's package name.
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
                    shareIntent.setType("text/plain");
                    startActivity(shareIntent);
                }else if(itemId == R.id.action_licence){
                    final TreeSet licences = attributionSet();
                    new AlertDialog.Builder(MainActivityLLPVC.this)
                            .setTitle("Open Source Libraries").setAdapter(new d.d.a.a(licences, R.layout.default_item_attribution, R.layout.default_license_text, null, null), null).show();
                }else if(itemId == R.id.action_moreapps){
                    // A failure to open the link, such as no app handling the view intent, is
                    // ignored.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDeveloper")));
                    }catch (Exception e){}
                }else if (itemId == R.id.action_privacypolicy) {
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse("http://policy-one.example/2017/03/mp3-converter-privacy-policy.html"));
                        startActivity(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });

        AdHelper.prepare();

        // The install-day threshold comes from the long "min_rate_day" preference, default 0,
        // narrowed to int. The click listener only converts the rating value to a string.
        RateDialogManager rateManager = RateDialogManager.with(this);
        rateManager.installDays = (int) preferences.getLong("min_rate_day", 0);
        rateManager.launchTimes = 0;
        rateManager.remindInterval = 2;
        rateManager.debug = false;
        rateManager.showInterval = 20000L;
        rateManager.cancelable = false;
        rateManager.listener = new OnRateClickListener() {
            @Override
            public void onRateClick(int value) {
                Integer.toString(value);
            }
        };
        rateManager.monitor();
        // Runs after the views and drawer exist; it either requests storage permission or
        // schedules the first screen.
        SDPermissionReq();

        try {
            // All of the remote configuration steps share one try block. A task built from the new
            // settings runs on remoteConfig.c through Tasks.call, and the task returned by
            // remoteConfig.a() reports its completion to ConfigListener with this activity. Any
            // failure is printed and startup continues.
            d.f.d.c_2 firebaseApp = d.f.d.c_2.b();
            firebaseApp.a();
            d.f.d.t.g_2 remoteConfig = firebaseApp.g.a(o.class).c();
            l.b_2 settingsBuilder = new l.b_2();
            l settings = new l(settingsBuilder, null);
            Tasks.call(remoteConfig.c, new e_2(remoteConfig, settings));
            remoteConfig.d(R.xml.config_def);
            remoteConfig.a().addOnCompleteListener(new ConfigListener(MainActivityLLPVC.this,remoteConfig));
        }catch (Exception e){e.printStackTrace();}

        // The title is the videoconverter string no matter which screen is shown first.
        getSupportActionBar().setTitle(getResources().getString(R.string.videoconverter));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // With the service disabled, the progress overlay is hidden, and this class never shows it
        // again.
        if(MyApplication.serviceEnabled)
            serviceToken = ServiceUtils.bindToService(this, this);
        else
            progressViewHolder.setVisibility(View.GONE);
    }

    // Attributions listed in the open source libraries dialog
    private TreeSet attributionSet() {
        // A TreeSet sorts the entries by their own ordering and drops equal ones, so the dialog
        // lists each attribution once, in a stable order.
        TreeSet licences = new TreeSet<>();
        ArrayList copyrights = new ArrayList<>();
        ArrayList licenseNames = new ArrayList<>();
        copyrights.add("Copyright 2017 Alex Sample");
        licenseNames.add(c_2.APACHE.n);
        d.d.a.d.a[] presenterAttribution = new d.d.a.d.a[1];
        presenterAttribution[0] = new d.d.a.d.a("AttributionPresenter", copyrights, licenseNames,
                "https://attribution.example/AttributionPresenter", null);
        licences.addAll(Arrays.asList(presenterAttribution));
        d.d.a.d.b_2[] libraries = {d.d.a.d.b_2.EVENT_BUS, d.d.a.d.b_2.AUDIO_TAGGER, d.d.a.d.b_2.RIPPLE_BG,
                d.d.a.d.b_2.IMAGE_LOADER, d.d.a.d.b_2.COMMON_IO, d.d.a.d.b_2.PERMISSION,
                d.d.a.d.b_2.RINGDROID, d.d.a.d.b_2.RIPPLE, d.d.a.d.b_2.FFMPEG, d.d.a.d.b_2.LIBMP3LAME,
                d.d.a.d.b_2.WAVELOADINGVIEW, d.d.a.d.b_2.ANDROID};
        for (int index = 0; index < libraries.length; index++) {
            licences.add(libraries[index].u);
        }
        return licences;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates main_llp into the toolbar menu; returning true makes it shown.
        getMenuInflater().inflate(R.menu.main_llp, menu);
        return true;
    }
    @Override
    public void onDestroy() {
        // Clears the listener before unbinding, so the service stops posting progress to this
        // destroyed activity's views.
        if(cmdService!=null)
        cmdService.setListener(null);
        if(serviceToken!=null)
            ServiceUtils.unbindFromService(serviceToken);
        super.onDestroy();
    }
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        try {
            // The cast works only when the service runs in this process and hands back
            // CmdService.LocalBinder. Any failure is printed, and the cancel button and progress
            // listener then stay unset.
            cmdService = ((CmdService.LocalBinder) service).getService();
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling sets the shared cancel flag, stops the command, disables the
                    // button against repeat taps, deletes the partial output file and shows a red
                    // canceling title. The "cancelff" message in onMessageEvent later re-enables
                    // the button and restores the title.
                    if (MyApplication.serviceEnabled) {
                        MyApplication.cancelRequested = true;
                        cmdService.stop();
                        cancelButton.setEnabled(false);
                        File f = new File(cmdService.getOutFile());
                        if (f.exists())
                            f.delete();
                        progressTitle.setText(R.string.canceling);
                        progressTitle.setTextColor(getResources().getColor(R.color.material_red_700));
                    }
                }
            });
            cmdService.setListener(new CmdService.EventListener() {
                @Override
                public void onProgress(final int progress) {
                    // Progress can arrive off the main thread, so the text update is posted to it.
                    // For example, 42 is shown as the progres string followed by "(42%)".
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressText != null)
                                progressText.setText(getString(R.string.progres) + "(" + progress + "%)");
                        }
                    });
                }
            });
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }
    /**
     * EventBus delivers these string posts on the main thread. "MERGE_COUNT" and unknown strings
     * are ignored, and "ffmpeg_excte" hides the overlay. "cancelff" returns the overlay to its
     * idle state: hidden, "0%", cancel button enabled and a white processing title.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String msg) {
        if(msg!=null && !msg.equals("MERGE_COUNT")) {
            if (msg.equals("ffmpeg_excte")) {
                if (progressViewHolder != null)
                    if (progressViewHolder.getVisibility() == View.VISIBLE)
                        progressViewHolder.setVisibility(View.GONE);
            } else if (msg.equals("cancelff")) {
                if (progressViewHolder != null)
                    progressViewHolder.setVisibility(View.GONE);
                progressText.setText("0%");
                cancelButton.setEnabled(true);
                Toast.makeText(this, R.string.canceled, Toast.LENGTH_LONG).show();
                progressTitle.setText(R.string.processing);
                progressTitle.setTextColor(getResources().getColor(R.color.white));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu action requires storage permission. Without it, a tap only starts the request
        // and is reported as handled.
        if (!hasStoragePermission()) {
            requestStoragePermission();
            return true;
        }
        int id = item.getItemId();
        switch (id) {
            case R.id.action_sendapp:
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
                shareIntent.setType("text/plain");
                startActivity(shareIntent);
                return true;

            case R.id.action_licence:
                final TreeSet licences = attributionSet();
                new AlertDialog.Builder(MainActivityLLPVC.this)
                        .setTitle("Open Source Libraries").setAdapter(new d.d.a.a(licences, R.layout.default_item_attribution, R.layout.default_license_text, null, null), null).show();
                return true;
            // Errors opening the link are swallowed, and the item still counts as handled.
            case R.id.action_moreapps:
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=SampleDeveloper")));
                }catch (Exception e){}
                return true;
            case R.id.action_privacypolicy:
                try {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse("https://policy-two.example/2021/07/terms-of-service-and-privacy-policy.html"));
                        startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            default:
                // Ids not matched above go to the superclass.
                return super.onOptionsItemSelected(item);

        }


    }
    @Override
    public void onPause() {
        // Only when the activity is closing is the remembered fragment removed, before the
        // superclass pause runs.
        if(isFinishing()) {
            if (currentFragment != null) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction trans = fragmentManager.beginTransaction();
                trans.remove(currentFragment);
                trans.commit();
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
