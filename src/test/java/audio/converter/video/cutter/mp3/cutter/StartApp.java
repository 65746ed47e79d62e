package audio.converter.video.cutter.mp3.cutter;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The start: runs the program in its host, Robolectric, as a user would. The device holds a little
 * music and one video (made with ffmpeg); storage access is granted; the launcher activity named by
 * the manifest is started with the launcher intent. It prints the texts the first screen shows and
 * saves a screenshot to target/start-screen.png.
 * Run: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File storage = Environment.getExternalStorageDirectory();
        // A 3 s tone and a 5 s tone give the music list two distinct titles and durations.
        HostMediaProvider.ffmpeg(new File(storage, "Music/Morning Tone.mp3"),
                "-f", "lavfi", "-i", "sine=frequency=440:duration=3");
        HostMediaProvider.ffmpeg(new File(storage, "Music/Evening Tone.mp3"),
                "-f", "lavfi", "-i", "sine=frequency=660:duration=5");
        // A 3 s test pattern with sound. -shortest ends the file with the shorter stream, and
        // yuv420p is a widely playable pixel format.
        HostMediaProvider.ffmpeg(new File(storage, "Movies/Test Pattern.mp4"),
                "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25:duration=3", "-f", "lavfi", "-i",
                "sine=duration=3", "-shortest", "-pix_fmt", "yuv420p");
        // Registered before the activity starts, so its first media queries reach this provider.
        Robolectric.setupContentProvider(HostMediaProvider.class, "media");
        // Done before launch, so code that reads network type names already sees them.
        nameNetworks(app);
        // Granted up front so that no permission prompt stands in front of the first screen.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);

        // The launcher activity, as the manifest names it.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Falls back to a fixed class when no launcher activity resolves.
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        String name = found.isEmpty() ? "audio.converter.video.cutter.mp3.cutter.act.MainActivityLLPVC"
                : found.get(0).activityInfo.name;
        launcher.setClassName(app, name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        Activity activity = Robolectric.buildActivity(type, launcher).setup().get();

        // Let posted work and the background list loading finish: at least 2 s, and up to 20 s
        // while a list on screen still waits for its adapter.
        View decor = activity.getWindow().getDecorView();
        long begin = System.currentTimeMillis();
        do {
            // Under Robolectric the main looper runs posted work only when idled, and the sleep
            // lets background threads progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        } while (System.currentTimeMillis() - begin < 2000
                || (listWaiting(decor) && System.currentTimeMillis() - begin < 20000));
        // One more idle runs whatever the last background work posted.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== Start: " + name + (activity.isFinishing() ? " (finishing)" : ""));
        printTexts(decor, "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("-- dialog on top:");
            printTexts(dialog.getWindow().getDecorView(), "  ");
        }

        // Measured and laid out again at the window's size, so the drawing shows the final state.
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getWidth(), decor.getHeight());
        // With xhdpi, the 360×640 dp screen is 720×1280 px.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Relative to the working directory, which under Maven is the project folder.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }

    /**
     * Host side: Robolectric's default networks (Wi-Fi, mobile) carry no type name; a device's do.
     * Names them as a device does, keeping Robolectric's connection states.
     */
    public static void nameNetworks(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Writes the hidden field mTypeName by reflection and leaves the connection states as they
        // are.
        for (NetworkInfo ni : cm.getAllNetworkInfo())
            ReflectionHelpers.setField(ni, "mTypeName",
                    ni.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
    }

    private static boolean listWaiting(View v) {
        // A RecyclerView with no adapter yet counts as waiting, and any one in the tree makes the
        // whole tree wait.
        if (v instanceof RecyclerView)
            return ((RecyclerView) v).getAdapter() == null;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (listWaiting(((ViewGroup) v).getChildAt(i)))
                    return true;
        return false;
    }

    private static void printTexts(View v, String indent) {
        // Only what is on screen: hidden views and closed drawers (laid out off-screen) are skipped.
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect()))
            return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            // Empty texts are skipped.
            if (t != null && t.length() > 0)
                System.out.println(indent + t);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Children keep the same indent, so the printed list is flat.
            for (int i = 0; i < g.getChildCount(); i++)
                printTexts(g.getChildAt(i), indent);
        }
    }
}
