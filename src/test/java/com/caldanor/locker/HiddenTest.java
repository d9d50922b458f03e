package com.caldanor.locker;

import static com.caldanor.locker.VaultTest.album;
import static com.caldanor.locker.VaultTest.await;
import static com.caldanor.locker.VaultTest.count;
import static com.caldanor.locker.VaultTest.file;
import static com.caldanor.locker.VaultTest.grid;
import static com.caldanor.locker.VaultTest.spinner;
import static com.caldanor.locker.VaultTest.vault;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.GridView;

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
import com.caldanor.lockerapp.Video;

import org.robolectric.shadows.ShadowInstrumentation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.util.concurrent.CountDownLatch;

/** The hidden photo and video folders, restore and import. */
@RunWith(RobolectricTestRunner.class)
public class HiddenTest {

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

    static int position(GridView grid, String folder) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((HiddenPhotoData) grid.getAdapter().getItem(i)).getFolderName().equals(folder)) return i;
        }
        throw new AssertionError("no folder " + folder);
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
        Start start = vault("1234");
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
        album(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM", "a.jpg");
        Start start = vault("1234");
        GridView gallery = VaultTest.grid(start, PhotoGallery.class);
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
        album(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Pictures", "kept.png");
        CountDownLatch reloading = VaultTest.holdTasks();
        resume(start);
        assertFalse(HiddenPhotoView.IS_PHOTO_RESTORED_HIDDEN_GALLERY);
        // While the albums reload, the grid keeps showing the ones it has.
        assertEquals(1, gallery.getAdapter().getCount());
        tap(gallery, 0);
        reloading.countDown();
        await(() -> gallery.getAdapter().getCount() == 2);
    }

    @Test
    public void restoreReloadsThePhotoGalleryWhenStartOpenedOnVideos() throws Exception {
        album(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM", "a.jpg");
        Video.IS_VIDEO_ADDED = true;
        Start start = vault("1234");
        spinner(start).setSelection(0);
        GridView gallery = VaultTest.grid(start, PhotoGallery.class);
        assertEquals(1, gallery.getAdapter().getCount());
        file(new File(vault(), ".SafeBox1/Photos/One"), "kept.png");
        resume(start);
        tap((GridView) tab(start, HiddenPhoto.class).getView(), 0);
        Activity view = Host.follow();
        tap(grid(view), 0);
        view.onOptionsItemSelected(new RoboMenuItem(R.id.action_restore));
        album(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Pictures", "kept.png");
        resume(start);
        await(() -> gallery.getAdapter().getCount() == 2);
    }

    @Test
    public void hiddenVideoFolderImportsVideosFromTheGallery() throws Exception {
        File device = album(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/Clips", "a.mp4", "b.mp4").get(0).getParentFile();
        file(device, "notes.txt");
        File gone = album(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/Old", "x.mp4").get(0);
        gone.delete();
        gone.getParentFile().delete();
        Start start = vault("1234");
        File clips = new File(vault(), ".SafeBox1/Videos/Clips");
        clips.mkdirs();
        spinner(start).setSelection(1);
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
