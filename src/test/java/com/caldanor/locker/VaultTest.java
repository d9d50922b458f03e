/*
 * Exercises the vault screen Start: login, the runtime permission request, the folder tree it
 * builds on external storage, the device gallery tabs, new folders and the decoy box. Its static
 * helpers are shared with the other tests: vault(pin) grants storage and camera, logs in and waits
 * until Start writes once="1" in the finish preferences. The app works through AsyncTasks on the
 * serial executor, so await polls while idling the looper, settle queues a marker task and waits
 * for it, and holdTasks blocks the executor until released. The After hook runs settle after every
 * test so no task outlives the test's storage and database.
 */
package com.caldanor.locker;

import static com.caldanor.locker.PasswordTest.app;
import static com.caldanor.locker.PasswordTest.login;
import static com.caldanor.locker.PasswordTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.caldanor.lockerapp.IntruderActivity;
import com.caldanor.lockerapp.PhotoGallery;
import com.caldanor.lockerapp.Settings;
import com.caldanor.lockerapp.SettingsFake;
import com.caldanor.lockerapp.Start;
import com.caldanor.lockerapp.VideoGallery;
import com.caldanor.password.Splash1;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The vault screen (Start) and new vault folders. */
@RunWith(RobolectricTestRunner.class)
public class VaultTest {

    static File vault() {
        // Fixed hidden vault root under external storage; tests resolve .SafeBox1, .SafeBoxfake
        // and .Intruder inside it.
        return new File(Environment.getExternalStorageDirectory(), ".AndroidLibs/33e75ff09dd601bbe69f351039152189");
    }

    /** Idles until the condition holds, for at most five seconds. */
    static void await(BooleanSupplier condition) {
        // 100 rounds of idling plus a 50 ms sleep bound the wait to about five seconds; the final
        // assert turns a timeout into a test failure.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Host.idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Logs in with the PIN, permissions granted, and returns Start once its folders are built. */
    static Start vault(String pin) {
        // Without these grants Start asks for them instead of building its folders, as
        // refusedPermissionOffersRetryAndExit shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        return vault(login(), pin);
    }

    /** Types the PIN into the login screen and returns Start once its folders are built. */
    static Start vault(Activity login, String pin) {
        Host.type(login, pin);
        Host.key(login, "Ok");
        Start start = (Start) Host.follow();
        // Start writes once="1" into the finish preferences when its setup ends; waiting for it
        // keeps tests from seeing a half-built vault.
        await(() -> "1".equals(app().getSharedPreferences("finish", 0).getString("once", null)));
        return start;
    }

    /**
     * Creates missing parent folders and writes the name's bytes as content, so each file is
     * non-empty.
     */
    static File file(File folder, String name) throws IOException {
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(name.getBytes());
        }
        return file;
    }

    /**
     * Puts files into a device album (MediaStore names the album after the top folder of its
     * relative path, and picks the file's path itself; the bucket id is the scanner's part) and
     * writes them to disk.
     */
    static List<File> album(Uri media, String folder, String... names) throws IOException {
        List<File> files = new ArrayList<>();
        for (String name : names) {
            ContentValues row = new ContentValues();
            row.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            row.put(MediaStore.MediaColumns.RELATIVE_PATH, folder + "/");
            // The bucket id comes from the folder name's hash, so rows for one folder share a
            // bucket.
            row.put(MediaStore.Images.Media.BUCKET_ID, folder.hashCode());
            row.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            Uri uri = app().getContentResolver().insert(media, row);
            // The provider picks the DATA path; the test reads it back and writes a real file at
            // that path so disk and row agree.
            try (Cursor cursor = app().getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                cursor.moveToFirst();
                File file = new File(cursor.getString(0));
                files.add(file(file.getParentFile(), file.getName()));
            }
        }
        return files;
    }

    /** The grid of Start's tab fragment of exactly this type, once it lists something. */
    static GridView grid(Start start, Class<?> type) {
        // A one-element array lets the lambda hand the found grid out, since captured locals must
        // be effectively final.
        GridView[] grid = new GridView[1];
        await(() -> {
            for (Fragment fragment : start.getSupportFragmentManager().getFragments()) {
                // Compares exact classes, so a fragment of a subclass of type does not match.
                if (fragment.getClass() == type && fragment.getView() != null) {
                    grid[0] = fragment.getView().findViewById(R.id.folder_view);
                }
            }
            // Waits until the adapter lists at least one row, not just until the view exists.
            return grid[0] != null && grid[0].getAdapter() != null && grid[0].getAdapter().getCount() > 0;
        });
        return grid[0];
    }

    /** Waits for the grid's adapter (filled by an AsyncTask) and returns the grid. */
    static GridView grid(Activity activity) {
        GridView grid = activity.findViewById(R.id.folder_view);
        await(() -> grid.getAdapter() != null);
        return grid;
    }

    /** The row's name and count, e.g. "Trip 2". */
    static String row(GridView grid, int position) {
        View row = grid.getAdapter().getView(position, null, grid);
        // Asks the adapter for a fresh row view with no recycled one, so the text reflects current
        // adapter data.
        return ((TextView) row.findViewById(R.id.folder_name)).getText() + " " + count(grid, position);
    }

    /** The row's count, e.g. "2". */
    static String count(GridView grid, int position) {
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.folder_image_count)).getText().toString();
    }

    /** Lets the app's AsyncTasks end before the test's storage and database go away. */
    static void settle() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs one task after another, so when this marker runs every task
        // queued before it has finished; five seconds bound the wait.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    /** Holds the app's AsyncTasks back until the latch is counted down. */
    static CountDownLatch holdTasks() {
        CountDownLatch hold = new CountDownLatch(1);
        // This task occupies the serial executor, so any task queued after it waits until the
        // caller counts the latch down.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        return hold;
    }

    static Spinner spinner(Start start) {
        // Host.find looks for a Spinner inside the toolbar; refusedPermissionOffersRetryAndExit
        // expects null when setup never finished.
        return Host.find(start.findViewById(R.id.toolbar), Spinner.class);
    }

    static void newFolder(Start start, String name) {
        start.onOptionsItemSelected(new RoboMenuItem(R.id.item_folder));
        // The folder menu item opens an input dialog, taken here as the latest dialog shown.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(name);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Host.idle();
    }

    @After
    public void end() throws InterruptedException {
        settle();
    }

    @Test
    public void startBuildsTheVaultAndShowsSpinnerAndTabs() {
        Start start = vault("1234");
        assertNotNull(spinner(start));
        TabLayout tabs = start.findViewById(R.id.tabs);
        // Start shows two tabs: the hidden photos first and the device gallery second.
        assertEquals(2, tabs.getTabCount());
        assertEquals(text(R.string.hidden_gal_photo), tabs.getTabAt(0).getText());
        assertEquals(text(R.string.gallery_photo), tabs.getTabAt(1).getText());
        assertTrue(new File(vault(), ".Intruder").isDirectory());
        // The real box and the decoy box each get Photos, Videos and Videosthumb folders.
        for (String box : new String[]{".SafeBox1/", ".SafeBoxfake/"}) {
            for (String section : new String[]{"Photos", "Videos", "Videosthumb"}) {
                assertTrue(box + section, new File(vault(), box + section).isDirectory());
            }
        }
        // Start records the vault root as current_dir_path in the CURRENT_DIR preferences.
        assertEquals(vault().getAbsolutePath(), app().getSharedPreferences("CURRENT_DIR", 0).getString("current_dir_path", null));

        start.onOptionsItemSelected(new RoboMenuItem(R.id.settings));
        assertEquals(Settings.class.getName(), Host.nextStarted().getComponent().getClassName());
        start.onOptionsItemSelected(new RoboMenuItem(R.id.intrudor));
        assertEquals(IntruderActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
    }

    @Test
    public void refusedPermissionOffersRetryAndExit() {
        Activity login = login();
        Host.type(login, "1234");
        Host.key(login, "Ok");
        Start start = (Start) Host.follow();
        ShadowActivity.PermissionsRequest asked = shadowOf(start).getLastRequestedPermission();
        // The request must carry Start's own code so the dispatched answers below reach its
        // handler.
        assertEquals(Start.requestPermissionCode, asked.requestCode);
        // An interrupted request is answered with empty arrays, and nothing is decided on them.
        shadowOf(start).internalCallDispatchActivityResult("@android:requestPermissions:", asked.requestCode, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[0])
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[0]));
        // After the empty answer no dialog is shown.
        assertEquals(null, ShadowDialog.getLatestDialog());
        // The system answers through the activity's result dispatch, which also ends the request.
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                        new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(start).internalCallDispatchActivityResult("@android:requestPermissions:", asked.requestCode, Activity.RESULT_OK, answer);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(text(R.string.permissions_dialog_title), dialog.getTitleView().getText().toString());
        assertEquals(text(R.string.permissions_dialog_exit), dialog.getActionButton(DialogAction.NEGATIVE).getText().toString());
        // Retry issues a new request object, and the spinner stays absent because the vault was
        // never built.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertNotSame(asked, shadowOf(start).getLastRequestedPermission());
        assertEquals(null, spinner(start));
    }

    @Test
    public void deviceGalleryListsPhotoAndVideoAlbumsWithCounts() throws IOException {
        album(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Pictures", "a.jpg", "b.jpg");
        album(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM", "c.jpg");
        Start start = vault("1234");
        GridView photos = grid(start, PhotoGallery.class);
        // Two image albums give two rows; sorted joins them in a fixed order, since the adapter's
        // order is not asserted.
        assertEquals(2, photos.getAdapter().getCount());
        assertEquals("DCIM 1 Pictures 2", sorted(row(photos, 0), row(photos, 1)));

        // Robolectric's media provider answers the video and the image collection alike, so the
        // video tab lists every album.
        album(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies", "d.mp4", "e.mp4", "f.mp4");
        // Spinner position 1 switches Start to the video gallery.
        spinner(start).setSelection(1);
        GridView videos = grid(start, VideoGallery.class);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < videos.getAdapter().getCount(); i++) rows.add(row(videos, i));
        assertTrue(rows.toString(), rows.contains("Movies 3"));
    }

    private static String sorted(String a, String b) {
        // Joins the two rows in lexicographic order; "Pictures 2" and "DCIM 1" give "DCIM 1
        // Pictures 2" whichever comes first.
        return a.compareTo(b) < 0 ? a + " " + b : b + " " + a;
    }

    @Test
    public void folderItemCreatesNamedFoldersOnly() {
        Start start = vault("1234");
        File photos = new File(vault(), ".SafeBox1/Photos");
        // An empty name creates nothing, so Photos stays empty.
        newFolder(start, "");
        assertEquals(0, photos.list().length);
        newFolder(start, "Trips");
        assertTrue(new File(photos, "Trips").isDirectory());

        // With the spinner on videos, the same menu item creates the folder under Videos.
        spinner(start).setSelection(1);
        Host.idle();
        newFolder(start, "Clips");
        assertTrue(new File(vault(), ".SafeBox1/Videos/Clips").isDirectory());
    }

    @Test
    public void fakePinUsesDecoyFoldersAndSettings() {
        // The decoy PIN routes new folders into .SafeBoxfake, leaves .SafeBox1 untouched and opens
        // SettingsFake from the menu.
        Start start = vault("5678");
        newFolder(start, "Trips");
        assertTrue(new File(vault(), ".SafeBoxfake/Photos/Trips").isDirectory());
        assertFalse(new File(vault(), ".SafeBox1/Photos/Trips").exists());
        start.onOptionsItemSelected(new RoboMenuItem(R.id.settings));
        assertEquals(SettingsFake.class.getName(), Host.nextStarted().getComponent().getClassName());
    }

    @Test
    public void clearTaskRestartsFromSplash1() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        login();
        // commit writes synchronously, so the flag is stored before Start is created and reads it.
        app().getSharedPreferences("finish", 0).edit().putBoolean("cleartask", true).commit();
        Activity start = Host.start(new Intent(app(), Start.class));
        // With cleartask set, Start finishes itself at once and starts Splash1.
        assertTrue(start.isFinishing());
        assertEquals(Splash1.class.getName(), Host.nextStarted().getComponent().getClassName());
    }
}
