/*
 * Drives the real and decoy settings screens under Robolectric, starting each test from a
 * logged-in vault built by VaultTest's vault(pin). Helpers open the preference fragment from
 * Start's menu, fire a preference's click listener directly, read stored strings from shared
 * preferences and type a PIN followed by Ok. Control moves between screens through Host: follow
 * starts the activity the last one asked for, and nextStarted inspects an intent without running
 * it. Logging in with "1234" leads to Settings and with "5678" to SettingsFake, as the class
 * assertions show, and tests check toasts, started intents, saved PINs and the backup zip written
 * to external storage.
 */
package com.caldanor.locker;

import static com.caldanor.locker.PasswordTest.app;
import static com.caldanor.locker.PasswordTest.text;
import static com.caldanor.locker.PasswordTest.toast;
import static com.caldanor.locker.VaultTest.await;
import static com.caldanor.locker.VaultTest.file;
import static com.caldanor.locker.VaultTest.vault;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caldanor.lockerapp.FakeActivity;
import com.caldanor.lockerapp.Settings;
import com.caldanor.lockerapp.SettingsFake;
import com.caldanor.lockerapp.Start;
import com.caldanor.utils.FileBrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipFile;

/** The settings and the decoy settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Opens the settings from Start's menu, as the app does, and returns their fragment. */
    static PreferenceFragment settings(Start start) {
        // Selecting the menu item only asks for the Settings activity; Host.follow starts it so
        // its fragment exists before it is looked up.
        start.onOptionsItemSelected(new RoboMenuItem(R.id.settings));
        Activity settings = Host.follow();
        // The preference fragment is expected at android.R.id.content, so this cast fails if the
        // activity hosts anything else there.
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Calls the preference's own click listener instead of clicking a list row, so a key without a
     * listener throws NullPointerException; idling afterwards lets queued toasts and intents show
     * up before the caller asserts.
     */
    static Activity click(PreferenceFragment fragment, String key) {
        Preference preference = fragment.findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        Host.idle();
        return fragment.getActivity();
    }

    /**
     * Reads a string from the named preferences file in private mode, giving null when the key was
     * never written.
     */
    static String pref(String file, String key) {
        return app().getSharedPreferences(file, 0).getString(key, null);
    }

    /**
     * Types the digits and confirms with Ok; PIN-creation screens need two calls, one to enter and
     * one to repeat.
     */
    static void pin(Activity keypad, String pin) {
        Host.type(keypad, pin);
        Host.key(keypad, "Ok");
    }


    @Test
    public void settingsListTheirEntriesAndChangeThePin() throws Exception {
        PreferenceFragment settings = settings(vault("1234"));
        assertEquals(Settings.class, settings.getActivity().getClass());
        // Every key of the real settings must be present; the key is the assertion message, so a
        // missing one is named in the failure.
        for (String key : new String[]{"shake", "ChangePassword", "Email", "Rate", "Feedback", "fakePassword", "databackup"}) {
            assertNotNull(key, settings.findPreference(key));
        }
        click(settings, "ChangePassword");
        Activity create = Host.follow();
        // Two Ok presses with no digits are refused with the Enter_Passcode_First toast and the
        // screen stays open.
        Host.key(create, "Ok");
        Host.key(create, "Ok");
        assertEquals(text(R.string.Enter_Passcode_First), toast());
        assertFalse(create.isFinishing());
        // An entry and a confirmation that differ show Password_Wrong in the screen's own text
        // view rather than saving.
        pin(create, "1111");
        pin(create, "2222");
        assertEquals(text(R.string.Password_Wrong), ((TextView) create.findViewById(R.id.register_tv_pin_create_password)).getText().toString());
        pin(create, "4321");
        pin(create, "4321");
        // Matching entries replace "pass" in the Password preferences.
        assertEquals("4321", pref("Password", "pass"));

        // After a relaunch, two follows reach the login screen, where the new PIN must now open
        // Start.
        Host.launch();
        Host.follow();
        Activity login = Host.follow();
        pin(login, "4321");
        assertEquals(Start.class.getName(), Host.nextStarted().getComponent().getClassName());
    }

    @Test
    public void fakePinIsSavedButNeverTheRealOne() throws Exception {
        click(settings(vault("1234")), "fakePassword");
        Activity fake = Host.follow();
        assertEquals(FakeActivity.class, fake.getClass());
        Host.key(fake, "Ok");
        Host.key(fake, "Ok");
        assertFalse(fake.isFinishing());
        // A decoy PIN equal to the real one is refused with the same_password toast.
        pin(fake, "1234");
        pin(fake, "1234");
        assertEquals(text(R.string.same_password), toast());
        pin(fake, "2468");
        pin(fake, "2468");
        // Matching entries store the decoy PIN as "fakepass", next to the real "pass".
        assertEquals("2468", pref("Password", "fakepass"));

        Host.launch();
        Host.follow();
        Activity login = Host.follow();
        pin(login, "2468");
        assertEquals(Start.class.getName(), Host.nextStarted().getComponent().getClassName());
        // Logging in with the decoy PIN leaves "true1" under checkfake in the FakePassword
        // preferences.
        assertEquals("true1", pref("FakePassword", "checkfake"));
    }

    @Test
    public void recoveryAddressIsCheckedSavedAndShown() throws Exception {
        PreferenceFragment settings = settings(vault("1234"));
        click(settings, "Email");
        Activity mail = Host.follow();
        EditText address = mail.findViewById(R.id.email_text1);
        // An address without an at-sign is refused with the valid_email toast.
        address.setText("new-mail");
        mail.findViewById(R.id.submit_button1).performClick();
        assertEquals(text(R.string.valid_email), toast());
        address.setText("new@mail.example");
        mail.findViewById(R.id.submit_button1).performClick();
        // A well-formed address closes the screen; opening the Email entry again must show the
        // saved address.
        assertTrue(mail.isFinishing());
        click(settings, "Email");
        assertEquals("new@mail.example", ((TextView) Host.follow().findViewById(R.id.mail_text15)).getText().toString());
    }

    @Test
    public void rateFeedbackAndShakeSwitch() throws Exception {
        PreferenceFragment settings = settings(vault("1234"));
        click(settings, "Rate");
        // Rate opens the store page for the app's package and also sets cleartask, which
        // VaultTest's clearTaskRestartsFromSplash1 shows sends Start back to Splash1.
        assertEquals("market://details?id=com.caldanor.locker", Host.nextStarted().getDataString());
        assertTrue(app().getSharedPreferences("finish", 0).getBoolean("cleartask", false));
        click(settings, "Feedback");
        // Feedback goes through a chooser rather than naming one app.
        assertEquals(Intent.ACTION_CHOOSER, Host.nextStarted().getAction());

        ListView list = settings.getView().findViewById(android.R.id.list);
        // Row 0 of the preference list is clicked as the shake entry; switching it shows the
        // shake_mode toast.
        list.performItemClick(null, 0, 0);
        Host.idle();
        assertEquals(text(R.string.shake_mode), toast());
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer is added before logging in again, after which some sensor listener must
        // be registered.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        PasswordTest.login();
        assertFalse(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void backupZipsTheVaultIntoTheChosenFolder() throws Exception {
        PreferenceFragment settings = settings(vault("1234"));
        // One photo in a named folder of the real box gives the backup something to zip.
        file(new File(vault(), ".SafeBox1/Photos/Trip"), "a.jpg");
        new File(Environment.getExternalStorageDirectory(), "Backups").mkdirs();
        click(settings, "databackup");
        Intent pick = Host.nextStarted();
        assertEquals(FileBrowserActivity.class.getName(), pick.getComponent().getClassName());
        // The folder picker opens at the external storage root, passed in the directoryPath extra.
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), pick.getStringExtra("com.caldanor.locker.activity.directoryPath"));

        Activity browser = Host.start(pick);
        ListView folders = browser.findViewById(R.id.directory_list);
        for (int i = 0; i < folders.getAdapter().getCount(); i++) {
            // The Backups row is found by its adapter item, so its position in the list does not
            // matter.
            if ("Backups".equals(folders.getAdapter().getItem(i))) folders.performItemClick(null, i, i);
        }
        browser.findViewById(R.id.select_directory).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
        // The picker's result is handed to the fragment under request code 112, the code its
        // result handler checks.
        settings.onActivityResult(112, Activity.RESULT_OK, shadowOf(browser).getResultIntent());
        String done = text(R.string.backup_data_toast);
        // The zip is written by a background task, so the test polls until a toast starting with
        // the success text appears.
        await(() -> toast() != null && toast().startsWith(done));
        // The archive goes into a PhotoAndVideoLockerBackup folder inside the chosen one, and its
        // entries keep paths relative to the vault root.
        File zip = new File(Environment.getExternalStorageDirectory(), "Backups/PhotoAndVideoLockerBackup/PhotoAndVideoLockerBackup.zip");
        try (ZipFile entries = new ZipFile(zip)) {
            assertNotNull(entries.getEntry(".SafeBox1/Photos/Trip/a.jpg"));
        }

        // A cancelled pick with no data shows the file_browser_error toast.
        settings.onActivityResult(112, Activity.RESULT_CANCELED, null);
        assertEquals(text(R.string.file_browser_error), toast());

        // A backup that can't be written shows its error, and no success.
        File blocked = file(new File(Environment.getExternalStorageDirectory(), "Blocked"), "PhotoAndVideoLockerBackup");
        // A plain file already sits where the PhotoAndVideoLockerBackup folder would be created,
        // so the backup cannot write there.
        settings.onActivityResult(112, Activity.RESULT_OK, new Intent().putExtra("com.caldanor.locker.activity.directoryPathRet", blocked.getParent()));
        VaultTest.settle();
        Host.idle();
        // The backup task is drained and the looper idled before checking that the last toast is
        // not the success one.
        assertFalse(toast().startsWith(done));

        // A backup still waiting to run when the screen goes away is made all the same.
        assertTrue(zip.delete());
        // A blocking task queued ahead on the serial executor keeps the backup waiting until the
        // latch opens, so the activity can be destroyed first.
        CountDownLatch waiting = VaultTest.holdTasks();
        settings.onActivityResult(112, Activity.RESULT_OK, shadowOf(browser).getResultIntent());
        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(settings.getActivity());
        waiting.countDown();
        VaultTest.settle();
        Host.idle();
        // Once released, the queued backup still writes the zip and shows success with its
        // activity already destroyed.
        assertTrue(zip.exists());
        assertTrue(toast().startsWith(done));
    }

    @Test
    public void decoySettingsChangeTheFakePinAndOpenTheLinks() throws Exception {
        PreferenceFragment settings = settings(vault("5678"));
        // The decoy PIN leads to SettingsFake, whose entries include Facebook but not the real
        // screen's email, decoy PIN or backup ones.
        assertEquals(SettingsFake.class, settings.getActivity().getClass());
        for (String key : new String[]{"ChangePassword", "Rate", "Feedback", "Facebook"}) {
            assertNotNull(key, settings.findPreference(key));
        }
        click(settings, "Rate");
        assertEquals("market://details?id=com.caldanor.locker", Host.nextStarted().getDataString());
        click(settings, "Feedback");
        assertEquals(Intent.ACTION_CHOOSER, Host.nextStarted().getAction());
        click(settings, "Facebook");
        Intent facebook = Host.nextStarted();
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        // The Facebook entry opens a view intent on a facebook.com page.
        assertTrue(facebook.getDataString().contains("facebook.com/"));

        click(settings, "ChangePassword");
        Activity create = Host.follow();
        pin(create, "1357");
        pin(create, "1357");
        // Changing the PIN from the decoy settings writes "fakepass" and leaves the real "pass" as
        // it was.
        assertEquals("1357", pref("Password", "fakepass"));
        assertEquals("1234", pref("Password", "pass"));
    }
}
