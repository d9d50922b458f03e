package com.caldanor.locker;

import static com.caldanor.locker.PasswordTest.app;
import static com.caldanor.locker.PasswordTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.caldanor.gallaryintent.HiddenPhotoData;
import com.caldanor.lockerapp.HiddenPhoto;
import com.caldanor.lockerapp.HiddenPhotoView;
import com.caldanor.lockerapp.HiddenVideo;
import com.caldanor.lockerapp.ImportGalleryPhoto;
import com.caldanor.lockerapp.ImportGalleryVideo;
import com.caldanor.lockerapp.ImportPhotoFromGallery;
import com.caldanor.lockerapp.ImportVideoFromGallery;
import com.caldanor.lockerapp.PhotoGallery;
import com.caldanor.lockerapp.Start;

import org.robolectric.shadows.ShadowInstrumentation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileOutputStream;

/** Jobs 8 and 9: the hidden photo and video folders, restore and import. */
@RunWith(RobolectricTestRunner.class)
public class HiddenTest {

    static File vault() {
        return new File(Environment.getExternalStorageDirectory(), ".AndroidLibs/" + Start.convertPassMd5("28"));
    }

    static Start start() throws Exception {
        return start("1234");
    }

    /** Logs in with the PIN and returns Start once its vault folders exist. */
    static Start start(String pin) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Activity login = login();
        Host.type(login, pin);
        Host.key(login, "Ok");
        Start start = (Start) Host.follow();
        for (int i = 0; i < 100 && !new File(vault(), ".SafeBoxfake/Videosthumb").exists(); i++) Thread.sleep(50);
        Host.idle();
        return start;
    }

    static File file(File folder, String name) throws Exception {
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(name.getBytes());
        }
        return file;
    }

    /**
     * A device album: MediaStore rows (Robolectric's provider names each file itself, under
     * RELATIVE_PATH, and takes its first segment as the bucket) and the files on disk.
     */
    static File album(Uri table, String folder, String... names) throws Exception {
        for (String name : names) {
            ContentValues row = new ContentValues();
            row.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            row.put(MediaStore.MediaColumns.RELATIVE_PATH, folder);
            row.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            Uri uri = app().getContentResolver().insert(table, row);
            try (Cursor cursor = app().getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                cursor.moveToFirst();
                File file = new File(cursor.getString(0));
                file(file.getParentFile(), file.getName());
            }
        }
        return new File(Environment.getExternalStorageDirectory(), folder);
    }

    /** Pauses and resumes the screen, as leaving and coming back does. */
    static void resume(Activity activity) {
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(activity);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(activity);
        Host.idle();
    }

    static <T extends Fragment> T tab(Start start, Class<T> type) {
        for (Fragment f : start.getSupportFragmentManager().getFragments()) {
            if (f.getClass() == type) return type.cast(f);
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    /** Waits for the grid's adapter (filled by an AsyncTask) and returns the grid. */
    static GridView grid(Activity activity) throws Exception {
        GridView grid = activity.findViewById(R.id.folder_view);
        for (int i = 0; i < 100 && grid.getAdapter() == null; i++) {
            Thread.sleep(50);
            Host.idle();
        }
        return grid;
    }

    static int position(GridView grid, String folder) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((HiddenPhotoData) grid.getAdapter().getItem(i)).getFolderName().equals(folder)) return i;
        }
        throw new AssertionError("no folder " + folder);
    }

    static String count(GridView grid, int position) {
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.folder_image_count)).getText().toString();
    }

    static void tap(GridView grid, int position) {
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        Host.idle();
    }

    @After
    public void resetFlags() {
        HiddenPhotoView.IS_PHOTO_RESTORED_HIDDEN_GALLERY = false;
    }

    @Test
    public void hiddenPhotoTabListsFoldersAndImportsFromTheGallery() throws Exception {
        album(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Holiday", "a.jpg", "b.jpg");
        Start start = start();
        GridView folders = (GridView) tab(start, HiddenPhoto.class).getView();
        assertEquals(0, folders.getAdapter().getCount());

        File photos = new File(vault(), ".SafeBox1/Photos");
        new File(photos, "Empty").mkdirs();
        File kept = file(new File(photos, "One"), "kept.png");
        resume(start);
        assertEquals(2, folders.getAdapter().getCount());
        int empty = position(folders, "Empty"), one = position(folders, "One");
        assertEquals("0", count(folders, empty));
        assertEquals("no_media", ((HiddenPhotoData) folders.getAdapter().getItem(empty)).getThumbnail());
        assertEquals("1", count(folders, one));
        assertEquals(kept.getAbsolutePath(), ((HiddenPhotoData) folders.getAdapter().getItem(one)).getThumbnail());

        tap(folders, empty);
        Activity view = Host.follow();
        assertEquals(HiddenPhotoView.class, view.getClass());
        view.onOptionsItemSelected(new RoboMenuItem(R.id.action_import));
        Activity albums = Host.follow();
        assertEquals(ImportPhotoFromGallery.class, albums.getClass());
        GridView albumGrid = grid(albums);
        assertEquals("2", count(albumGrid, 0));
        tap(albumGrid, 0);
        Activity gallery = Host.follow();
        assertEquals(ImportGalleryPhoto.class, gallery.getClass());
        GridView photoGrid = grid(gallery);
        assertEquals(2, photoGrid.getAdapter().getCount());
        String picked = new File((String) photoGrid.getAdapter().getItem(0)).getName();
        tap(photoGrid, 0);
        gallery.onOptionsItemSelected(new RoboMenuItem(R.id.action_media));
        assertTrue(gallery.isFinishing());
        assertTrue(new File(photos, "Empty/" + picked).exists());
        resume(start);
        assertEquals("1", count(folders, position(folders, "Empty")));
    }

    @Test
    public void restoreMovesPhotosToPicturesAndReloadsTheGallery() throws Exception {
        Start start = start();
        File folder = new File(vault(), ".SafeBox1/Photos/One");
        file(folder, "kept.png");
        resume(start);
        tap((GridView) tab(start, HiddenPhoto.class).getView(), 0);
        Activity view = Host.follow();
        tap(grid(view), 0);
        view.onOptionsItemSelected(new RoboMenuItem(R.id.action_restore));
        assertFalse(new File(folder, "kept.png").exists());
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "kept.png").exists());
        assertTrue(HiddenPhotoView.IS_PHOTO_RESTORED_HIDDEN_GALLERY);
        tab(start, PhotoGallery.class);
        resume(start);
        assertFalse(HiddenPhotoView.IS_PHOTO_RESTORED_HIDDEN_GALLERY);
    }

    @Test
    public void hiddenVideoFolderImportsVideosFromTheGallery() throws Exception {
        File device = album(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/Clips", "a.mp4", "b.mp4");
        file(device, "notes.txt");
        Start start = start();
        File clips = new File(vault(), ".SafeBox1/Videos/Clips");
        clips.mkdirs();
        Host.find(start.findViewById(R.id.toolbar), Spinner.class).setSelection(1);
        Host.idle();
        GridView folders = (GridView) tab(start, HiddenVideo.class).getView();
        assertEquals(1, folders.getAdapter().getCount());

        tap(folders, 0);
        Activity albums = Host.follow();
        assertEquals(ImportVideoFromGallery.class, albums.getClass());
        assertEquals(clips.getAbsolutePath(), albums.getIntent().getStringExtra("IMPORT_FOLDER"));
        GridView albumGrid = grid(albums);
        assertEquals("2", count(albumGrid, 0));
        tap(albumGrid, 0);
        Activity gallery = Host.follow();
        assertEquals(ImportGalleryVideo.class, gallery.getClass());
        GridView videoGrid = grid(gallery);
        String picked = new File((String) videoGrid.getAdapter().getItem(0)).getName();
        tap(videoGrid, 0);
        gallery.onOptionsItemSelected(new RoboMenuItem(R.id.action_media));
        assertTrue(new File(clips, picked).exists());
        assertFalse(new File(device, picked).exists());
    }
}
