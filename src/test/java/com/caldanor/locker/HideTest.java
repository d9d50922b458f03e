/*
 * Drives the hide flow on Robolectric. VaultTest helpers create a two-file device album and unlock
 * the vault with a PIN. The test then opens the album from a gallery tab, marks one file and sends
 * it through the media menu action. The picker activity that this starts is built by hand through
 * Host from the intent the album screen sent. Each test checks that backing out, or choosing a
 * folder that already holds a file of that name, leaves the device file in place. It then chooses
 * the section's default folder and checks the move and the result handed back to the album screen.
 */
package com.caldanor.locker;

import static com.caldanor.locker.VaultTest.album;
import static com.caldanor.locker.VaultTest.grid;
import static com.caldanor.locker.VaultTest.row;
import static com.caldanor.locker.VaultTest.vault;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.GridView;

import com.caldanor.lockerapp.AddPicToHiddenPhoto;
import com.caldanor.lockerapp.AddVideoToHiddenVideo;
import com.caldanor.lockerapp.Photo;
import com.caldanor.lockerapp.PhotoGallery;
import com.caldanor.lockerapp.Start;
import com.caldanor.lockerapp.Video;
import com.caldanor.lockerapp.VideoGallery;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Hiding photos and videos from a device album in the vault. */
@RunWith(RobolectricTestRunner.class)
public class HideTest {

    @After
    public void end() throws InterruptedException {
        // IS_VIDEO_ADDED is static and the video test leaves it true, so it is cleared to keep the
        // next test in this process from starting with it set.
        Video.IS_VIDEO_ADDED = false;
        VaultTest.settle();
    }

    /** Opens the album from the gallery tab, marks the file and hides it; returns the album screen. */
    private static Photo hide(Start start, Class<?> gallery, File file) {
        GridView albums = grid(start, gallery);
        // Taps the tile at position 0, which the test takes to be the album that album() created.
        albums.performItemClick(albums.getAdapter().getView(0, null, albums), 0, 0);
        // A Video screen also passes this cast, as the video test shows by casting the result to
        // Video.
        Photo photo = (Photo) Host.follow();
        GridView files = photo.findViewById(R.id.folder_view);
        // The album must hold exactly the two files the test created.
        assertEquals(2, files.getAdapter().getCount());
        // Adapter items are absolute paths, and the order of the two files is not fixed: if item 0
        // is the wanted path the position is 0, otherwise 1.
        int position = files.getAdapter().getItem(0).equals(file.getAbsolutePath()) ? 0 : 1;
        files.performItemClick(files.getAdapter().getView(position, null, files), position, position);
        // The menu action starts the picker; callers read that started intent with
        // Host.nextStarted.
        photo.onOptionsItemSelected(new RoboMenuItem(R.id.action_media));
        return photo;
    }

    /** Taps the picker's folder of that name. */
    private static void choose(Activity picker, String folder) {
        GridView folders = picker.findViewById(R.id.folder_list);
        for (int i = 0; i < folders.getAdapter().getCount(); i++) {
            // Rows read as name, space, count, such as "Same 1"; matching the name plus a space
            // keeps "Same" from matching a row like "Samepics 2".
            if (row(folders, i).startsWith(folder + " ")) {
                folders.performItemClick(folders.getAdapter().getView(i, null, folders), i, i);
                return;
            }
        }
        throw new AssertionError("no folder " + folder);
    }

    /**
     * Puts a plain file, a folder without media and one holding a file named like the one to hide
     * into the vault section: the picker lists the folders, and that one takes nothing.
     */
    private static void sameNameIsNotReplaced(Intent sent, String section, String defaultFolder, File file, String added) throws IOException {
        // Each section (Photos, Videos) is a folder under .SafeBox1 in the vault root.
        File vault = new File(VaultTest.vault(), ".SafeBox1/" + section);
        // A plain file at the section's top level; the expected rows show it is not listed.
        VaultTest.file(vault, "notes.txt");
        // Notes holds a file that is not media, so its row counts 0.
        VaultTest.file(new File(vault, "Notes"), "readme.txt");
        // Same holds a file with the name of the file being hidden, so its row counts 1.
        VaultTest.file(new File(vault, "Same"), file.getName());
        // A picker built from the very intent the album screen sent.
        Activity picker = Host.start(sent);
        GridView folders = picker.findViewById(R.id.folder_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < folders.getAdapter().getCount(); i++) rows.add(row(folders, i));
        List<String> expected = Arrays.asList(defaultFolder + " 0", "Notes 0", "Same 1");
        // Both lists are sorted, so the picker's row order is not part of the check.
        Collections.sort(rows);
        Collections.sort(expected);
        assertEquals(expected, rows);
        choose(picker, "Same");
        // Choosing a folder that already has a file of that name leaves the device file where it
        // is.
        assertTrue(file.exists());
        // Read with a default of true, so this passes only when the extra is present and false.
        assertFalse(shadowOf(picker).getResultIntent().getBooleanExtra(added, true));
    }

    @Test
    public void markedPhotoMovesIntoTheChosenVaultFolder() throws Exception {
        List<File> files = album(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Pictures", "a.jpg", "b.jpg");
        Start start = vault("1234");
        Photo photo = hide(start, PhotoGallery.class, files.get(0));
        Intent sent = Host.nextStarted();
        // Expected place after the move: the Photos section, Default Folder, same file name.
        File hidden = new File(VaultTest.vault(), ".SafeBox1/Photos/Default Folder/" + files.get(0).getName());

        AddPicToHiddenPhoto back = (AddPicToHiddenPhoto) Host.start(sent);
        back.onBackPressed();
        // Hands the picker's result code and data back to the album screen for the request that
        // the sent intent made.
        shadowOf(photo).receiveResult(sent, shadowOf(back).getResultCode(), shadowOf(back).getResultIntent());
        assertTrue(files.get(0).exists());
        // After backing out, the file stays and the album screen stays open.
        assertFalse(photo.isFinishing());

        sameNameIsNotReplaced(sent, "Photos", "Default Folder", files.get(0), "IS_PIC_ADDED");
        // A fresh picker from the same intent performs the real move.
        AddPicToHiddenPhoto addPic = (AddPicToHiddenPhoto) Host.start(sent);
        choose(addPic, "Default Folder");
        assertTrue(hidden.exists());
        assertFalse(files.get(0).exists());
        // Only the marked file left the device album; its sibling is untouched.
        assertTrue(files.get(1).exists());
        // The picker reports success with ADD_PHOTO_REQUEST_CODE as its result code.
        assertEquals(Photo.ADD_PHOTO_REQUEST_CODE, shadowOf(addPic).getResultCode());
        shadowOf(photo).receiveResult(sent, shadowOf(addPic).getResultCode(), shadowOf(addPic).getResultIntent());
        assertTrue(photo.isFinishing());
    }

    @Test
    public void markedVideoMovesIntoTheVaultAndStartReopensOnVideos() throws Exception {
        List<File> files = album(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies", "c.mp4", "d.mp4");
        Start start = vault("1234");
        // Position 1 of Start's spinner is the video tab; the same position is checked again after
        // the restart below.
        VaultTest.spinner(start).setSelection(1);
        Video video = (Video) hide(start, VideoGallery.class, files.get(0));
        Intent sent = Host.nextStarted();
        // The video section's default folder is Private videos.
        sameNameIsNotReplaced(sent, "Videos", "Private videos", files.get(0), "IS_VIDEO_ADDED");
        AddVideoToHiddenVideo addVideo = (AddVideoToHiddenVideo) Host.start(sent);
        choose(addVideo, "Private videos");
        assertTrue(new File(VaultTest.vault(), ".SafeBox1/Videos/Private videos/" + files.get(0).getName()).exists());
        assertFalse(files.get(0).exists());

        shadowOf(video).receiveResult(sent, shadowOf(addVideo).getResultCode(), shadowOf(addVideo).getResultIntent());
        assertTrue(video.isFinishing());
        // Delivering the picker's result finishes the video screen and sets the static flag.
        assertTrue(Video.IS_VIDEO_ADDED);
        Intent again = Host.nextStarted();
        assertEquals(Start.class.getName(), again.getComponent().getClassName());
        // Start is restarted with FLAG_ACTIVITY_CLEAR_TOP set.
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        Start videos = (Start) Host.start(again);
        // Built while IS_VIDEO_ADDED is still true, the new Start shows spinner position 1 again.
        assertEquals(1, VaultTest.spinner(videos).getSelectedItemPosition());
    }
}
