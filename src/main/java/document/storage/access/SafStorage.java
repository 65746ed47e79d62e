package document.storage.access;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;

/**
 * The document tree the user granted (saved as a tree Uri under "permission" in preferences) and
 * the way from a file path to its document in that tree.
 */
public class SafStorage
{
    public final SharedPreferences preferences;
    private final Context context;

    public SafStorage(Context context)
    {
        this.context = context.getApplicationContext();
        // Preferences belong to the app, so every instance reads the same saved grant.
        this.preferences = context.getSharedPreferences("saf_storage", Context.MODE_PRIVATE);
    }

    /**
     * Walks the granted tree, one path part at a time, to the document of the given file. The tree
     * id names the volume ("primary" or the card's id, which is also its folder under /storage)
     * and the folder picked on it. Null when nothing was granted, the file lies outside the tree,
     * or a part is not found.
     */
    public DocumentFile getDocumentFile(File file)
    {
        String saved = preferences.getString("permission", null);
        if(saved == null)
        {
            return null;
        }
        Uri treeUri = Uri.parse(saved);
        // A tree id has the form volume:folder. "primary:Music" gives volume "primary" and folder
        // "Music"; "1234-ABCD:" gives an empty folder.
        String treeId = DocumentsContract.getTreeDocumentId(treeUri);
        int colon = treeId.indexOf(':');
        String volume = colon < 0 ? treeId : treeId.substring(0, colon);
        // With no colon, or nothing after it, the tree is the whole volume.
        String folder = colon < 0 ? "" : treeId.substring(colon + 1);
        String path = file.getAbsolutePath();
        String volumeRoot;
        if("primary".equals(volume))
        {
            volumeRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        else
        {
            // A card is found by its id as a path part. /storage/1234-ABCD/x.mp4 gives the root
            // /storage/1234-ABCD.
            int at = path.indexOf("/" + volume + "/");
            if(at < 0)
            {
                return null;
            }
            volumeRoot = path.substring(0, at + volume.length() + 1);
        }
        String treeRoot = folder.isEmpty() ? volumeRoot : volumeRoot + "/" + folder;
        DocumentFile document = DocumentFile.fromTreeUri(context, treeUri);
        // The granted folder itself maps to the tree's root document.
        if(path.equals(treeRoot))
        {
            return document;
        }
        // The trailing slash keeps a sibling such as /Music2 from matching the tree /Music.
        if(!path.startsWith(treeRoot + "/"))
        {
            return null;
        }
        // A missing part makes findFile give null, which either stops the walk or is returned for
        // the last part.
        for(String part : path.substring(treeRoot.length() + 1).split("/"))
        {
            if(document == null)
            {
                return null;
            }
            document = document.findFile(part);
        }
        return document;
    }
}
