/*
 * Checks the intruder photo flow. The setup gives the device a front camera and the needed
 * permissions, and calls Login's camera surface callbacks by hand. It then enters two wrong PINs,
 * after which exactly one file must be in the vault's .Intruder folder. intruderGrid logs in with
 * the right PIN, opens the intruder screen from Start's menu and returns that screen's grid. The
 * grid's item count is checked against what the folder holds.
 */
package com.caldanor.locker;

import static com.caldanor.locker.PasswordTest.login;
import static com.caldanor.locker.PasswordTest.text;
import static com.caldanor.locker.PasswordTest.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.GridView;

import com.caldanor.lockerapp.IntruderActivity;
import com.caldanor.lockerapp.Start;
import com.caldanor.password.Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileInputStream;

/** The intruder photo that Login takes, and the intruder screen. */
@RunWith(RobolectricTestRunner.class)
public class IntruderTest {

    static File intruderFolder() {
        // .Intruder sits directly in the vault root, next to .SafeBox1.
        return new File(VaultTest.vault(), ".Intruder");
    }

    /** Logs in with the right PIN, waits for Start's folders and opens the intruder screen from its menu. */
    static GridView intruderGrid(Activity login) throws Exception {
        Start start = VaultTest.vault(login, "1234");
        // The intrudor menu item starts IntruderActivity, which follow builds.
        start.onOptionsItemSelected(new RoboMenuItem(R.id.intrudor));
        Activity intruder = Host.follow();
        assertEquals(IntruderActivity.class, intruder.getClass());
        return intruder.findViewById(R.id.folder_view);
    }

    @Test
    public void secondWrongPinPhotographsTheIntruder() throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera id 0 is registered as front facing, so the app can find a front camera.
        ShadowCamera.addCameraInfo(0, front);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Login login = (Login) login();
        SurfaceHolder holder = ((SurfaceView) login.findViewById(R.id.front_surface_camera)).getHolder();
        // The surface callbacks are called directly, with 480 by 800 as the size passed to
        // surfaceChanged.
        login.surfaceCreated(holder);
        login.surfaceChanged(holder, 0, 480, 800);

        Host.type(login, "1111");
        Host.key(login, "Ok");
        // After the first wrong PIN, only the wrong-password toast is checked.
        assertEquals(text(R.string.Password_Wrong), toast());
        Host.type(login, "2222");
        Host.key(login, "Ok");
        // After the second wrong PIN, the folder holds exactly one photo.
        File[] photos = intruderFolder().listFiles();
        assertNotNull(photos);
        assertEquals(1, photos.length);
        // Reads the first two bytes of the saved file and compares them with a fixed two-byte
        // header.
        byte[] start = new byte[2];
        try (FileInputStream in = new FileInputStream(photos[0])) {
            in.read(start);
        }
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, start);

        // The same Login then takes the right PIN, and the intruder grid lists that one photo.
        assertEquals(1, intruderGrid(login).getAdapter().getCount());
    }

    @Test
    public void emptyIntruderFolderShowsAnEmptyGrid() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        GridView grid = intruderGrid(login());
        // list() returns an array here, so the folder exists even though no photo was taken.
        assertEquals(0, intruderFolder().list().length);
        assertEquals(0, grid.getAdapter().getCount());
    }
}
