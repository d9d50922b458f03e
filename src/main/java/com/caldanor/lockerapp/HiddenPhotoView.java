package com.caldanor.lockerapp;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;

import com.caldanor.locker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The photos of one vault folder (FOLDER_PATH). Restore moves the marked ones back to Pictures;
 * import opens ImportPhotoFromGallery for this folder.
 */
public class HiddenPhotoView extends Photo {

    /** Read and cleared by PhotoGallery, which then reloads the device's albums. */
    public static boolean IS_PHOTO_RESTORED_HIDDEN_GALLERY = false;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.action_restore, Menu.NONE, R.string.restore).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(Menu.NONE, R.id.action_import, Menu.NONE, R.string.import_files).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_restore && !marked.isEmpty()) {
            File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            pictures.mkdirs();
            List<String> restored = new ArrayList<>();
            for (String path : marked) {
                restored.add(new File(pictures, new File(path).getName()).getAbsolutePath());
            }
            moveMarked(pictures.getAbsolutePath());
            MediaScannerConnection.scanFile(this, restored.toArray(new String[0]), null, null);
            IS_PHOTO_RESTORED_HIDDEN_GALLERY = true;
            showFiles();
        } else if (item.getItemId() == R.id.action_import) {
            Intent intent = new Intent(this, ImportPhotoFromGallery.class);
            intent.putExtra("IMPORT_FOLDER", folderPath());
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }
}
