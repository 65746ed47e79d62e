/*
 * Robolectric tests drive ActivityFileAccessLLP through its rename and delete dialogs, then check
 * the files on the emulated external storage, the strings posted on the default EventBus, and
 * whether the screen finishes. Every test builds the screen through start, which packs the paths
 * and operation code into the intent and drains the main looper so the dialog is already showing
 * when ShadowDialog.getLatestDialog is read. Tests that check bus events register the test object
 * before starting, and tearDown removes it again. Paths under a memory card volume first raise a
 * StorageAccessDialog; CardDocuments stands in for that card so a granted tree can rename through
 * DocumentsContract.
 */
package audio.converter.video.cutter.mp3.cutter.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import audio.converter.video.cutter.mp3.cutter.R;

import document.storage.access.StorageAccessDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityFileAccessLLPTest {
    /**
     * Holds every String the bus delivers while this instance is registered, in arrival order;
     * JUnit makes a new test instance per method, so each test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Receives every String posted on the default bus while registered, so the exact-list
     * assertions below also fail on any extra post.
     */
    @Subscribe
    public void onEvent(String event) {
        events.add(event);
    }

    /**
     * Tests that never register skip the unregister call.
     */
    @After
    public void tearDown() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Paths travel as the "paths" string list and the operation code as the "oprtn" int; setup
     * runs the create, start and resume steps, and the idle lets anything the screen posted, such
     * as showing its dialog, run before the caller looks for it.
     */
    private ActivityFileAccessLLP start(int operation, String... paths) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityFileAccessLLP.class);
        intent.putStringArrayListExtra("paths", new ArrayList<>(Arrays.asList(paths)));
        intent.putExtra("oprtn", operation);
        ActivityFileAccessLLP activity = Robolectric.buildActivity(ActivityFileAccessLLP.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Makes an empty file in a Movies folder on external storage; mkdirs creates the folder on
     * first use and leaves it in place afterwards.
     */
    private static File file(String name) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Movies");
        dir.mkdirs();
        File f = new File(dir, name);
        f.createNewFile();
        return f;
    }

    @Test
    public void renameKeepsTheExtensionAndTellsTheLists() throws Exception {
        // Registered before the screen starts, so the event posted after the rename is captured.
        EventBus.getDefault().register(this);
        File clip = file("my.clip.mp4");
        ActivityFileAccessLLP activity = start(501, clip.getPath());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The rename dialog's text field carries the id delete_msg.
        EditText name = dialog.findViewById(R.id.delete_msg);
        // Only the last extension is split off: "my.clip.mp4" shows "my.clip", and the ".mp4" is
        // put back on the typed name, so "holiday" becomes holiday.mp4.
        assertEquals("my.clip", name.getText().toString());
        name.setText("holiday");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Moves the main looper clock forward 500 ms so that any work posted with a delay up to
        // that length runs before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(clip.exists());
        assertTrue(new File(clip.getParentFile(), "holiday.mp4").exists());
        // A single rename posts exactly one "fileren".
        assertEquals(Arrays.asList("fileren"), events);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void renameOntoAnExistingNameRenamesNothing() throws Exception {
        // b.mp4 already sits beside a.mp4, so typing "b" asks for a name that is taken.
        File clip = file("a.mp4");
        File other = file("b.mp4");
        ActivityFileAccessLLP activity = start(501, clip.getPath());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.delete_msg)).setText("b");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The clash is reported with the already_avail toast; both files stay, and the screen
        // stays open so another name can be typed.
        assertEquals(activity.getString(R.string.already_avail), ShadowToast.getTextOfLatestToast());
        assertTrue(clip.exists());
        assertTrue(other.exists());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void deleteRemovesEveryFileOnlyAfterOk() throws Exception {
        File one = file("one.mp4");
        File two = file("two.mp4");
        ActivityFileAccessLLP activity = start(502, one.getPath(), two.getPath());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirm message lists the file names joined by ", " inside a single question.
        assertEquals("Delete one.mp4, two.mp4?",
                ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Cancelling deletes nothing yet still closes the screen; the bus is not registered yet,
        // so events stays empty here.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(one.exists() && two.exists());
        assertTrue(activity.isFinishing());

        // The same two files are reused, since the cancelled run left them in place.
        EventBus.getDefault().register(this);
        activity = start(502, one.getPath(), two.getPath());
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(one.exists() || two.exists());
        // Two deleted files still produce only one "filedel" event.
        assertEquals(Arrays.asList("filedel"), events);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCardPathWithoutAGrantAsksForTheTree() throws Exception {
        // A card-style path with no granted tree opens the access fragment instead of the rename
        // dialog.
        ActivityFileAccessLLP activity = start(501, "/storage/1234-ABCD/Movies/clip.mp4");
        android.app.Fragment shown = activity.getFragmentManager().findFragmentByTag("");
        assertTrue(shown instanceof StorageAccessDialog);
        android.app.AlertDialog dialog = (android.app.AlertDialog) ((StorageAccessDialog) shown).getDialog();
        // Confirming the access dialog must start the system folder picker for a result; the test
        // pins the picker action and the request code 818.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, asked.intent.getAction());
        assertEquals(818, asked.requestCode);
    }

    @Test
    public void aGrantedTreeRenamesThroughTheDocument() throws Exception {
        // The card folder lives in the cache dir, but its path carries the same storage/1234-ABCD
        // segment as the previous test, and the test expects the same access dialog for it.
        File card = new File(RuntimeEnvironment.getApplication().getCacheDir(), "storage/1234-ABCD");
        File clip = new File(card, "Movies/clip.mp4");
        clip.getParentFile().mkdirs();
        clip.createNewFile();
        // Set before the provider is built, because the provider reads root through a static
        // field.
        CardDocuments.root = card;
        ProviderInfo info = new ProviderInfo();
        info.authority = "test.card.documents";
        // Registered under test.card.documents, the authority of the tree Uri granted below.
        Robolectric.buildContentProvider(CardDocuments.class).create(info);

        ActivityFileAccessLLP activity = start(501, clip.getPath());
        StorageAccessDialog access = (StorageAccessDialog) activity.getFragmentManager().findFragmentByTag("");
        ((android.app.AlertDialog) access.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The tree's document id "1234-ABCD:" has nothing after the colon, which
        // CardDocuments.file maps to root itself.
        Uri tree = DocumentsContract.buildTreeDocumentUri("test.card.documents", "1234-ABCD:");
        // Hands the picker's reply back to the screen as if the user had chosen the card root;
        // after that the rename dialog appears.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.delete_msg);
        // As on internal storage, the field shows the name without its extension.
        assertEquals("clip", name.getText().toString());
        name.setText("trip");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(clip.exists());
        // The provider's call renamed the real file on disk, so the new name shows up under the
        // card folder.
        assertTrue(new File(card, "Movies/trip.mp4").exists());
        assertTrue(activity.isFinishing());
    }

    /**
     * A memory card's documents over a folder, answering the queries and the rename call a
     * document tree makes (Robolectric hands a DocumentsProvider only the pre-O query form).
     */
    public static class CardDocuments extends ContentProvider {
        /**
         * Folder standing for the card; document ids are "1234-ABCD:" followed by a path relative
         * to it.
         */
        static File root;

        /**
         * Takes everything after the first colon as a path under root: "1234-ABCD:Movies/clip.mp4"
         * gives root/Movies/clip.mp4, and "1234-ABCD:" gives root. An id with no colon gives
         * indexOf -1, so the whole id is used as the relative path.
         */
        private static File file(String id) {
            String relative = id.substring(id.indexOf(':') + 1);
            return relative.isEmpty() ? root : new File(root, relative);
        }

        /**
         * Inverse of file: removes root's path plus the separator after it, so
         * root/Movies/trip.mp4 becomes "1234-ABCD:Movies/trip.mp4"; files outside root are not
         * handled.
         */
        private static String id(File file) {
            return "1234-ABCD:" + (file.equals(root) ? "" : file.getPath().substring(root.getPath().length() + 1));
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns come from the caller's projection; MatrixCursor's row builder drops any
            // value whose column was not asked for, so each row can offer all four.
            MatrixCursor cursor = new MatrixCursor(projection);
            File file = file(DocumentsContract.getDocumentId(uri));
            // A Uri whose last segment is "children", as the tree child-documents Uris have, lists
            // the folder's entries; any other Uri yields a single row for the document itself.
            File[] rows = "children".equals(uri.getLastPathSegment()) ? file.listFiles() : new File[] {file};
            for (File row : rows) {
                // Every row reports rename and delete support, and every entry that is not a
                // folder is typed as video/mp4.
                cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, id(row))
                        .add(Document.COLUMN_DISPLAY_NAME, row.getName())
                        .add(Document.COLUMN_MIME_TYPE, row.isDirectory() ? Document.MIME_TYPE_DIR : "video/mp4")
                        .add(Document.COLUMN_FLAGS, Document.FLAG_SUPPORTS_RENAME | Document.FLAG_SUPPORTS_DELETE);
            }
            return cursor;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Every call is treated as a rename, whatever the method name: it reads the target
            // document from "uri" and the new display name from the extras.
            Uri document = extras.getParcelable("uri");
            File renamed = new File(file(DocumentsContract.getDocumentId(document)).getParentFile(),
                    extras.getString(Document.COLUMN_DISPLAY_NAME));
            // The file is moved within its own folder, so clip.mp4 renamed to "trip.mp4" gets the
            // id "1234-ABCD:Movies/trip.mp4".
            file(DocumentsContract.getDocumentId(document)).renameTo(renamed);
            Bundle out = new Bundle();
            // The renamed document's Uri is rebuilt under the same tree and returned under "uri".
            out.putParcelable("uri", DocumentsContract.buildDocumentUriUsingTree(document, id(renamed)));
            return out;
        }

        /**
         * Stubs that satisfy ContentProvider's abstract methods.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
