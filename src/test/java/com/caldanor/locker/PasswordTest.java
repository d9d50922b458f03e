/*
 * Covers the PIN screens and the guards that send the user away. This includes first-run
 * registration of a PIN and mail address, and Login accepting the saved PIN, the decoy PIN or
 * neither. It also covers the masked PIN field and the reactions to the Home key, screen-off and
 * shake. Helpers that other test classes import live here too. login saves a PIN, a decoy PIN and
 * an address, then walks from the launcher through two started screens to Login.
 * ScreenReceiver.screenOff is static, so it is reset to false after each test.
 */
package com.caldanor.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Process;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.caldanor.lockerapp.AddVideoToHiddenVideo;
import com.caldanor.lockerapp.ConfigureMail;
import com.caldanor.lockerapp.CreatePassword;
import com.caldanor.lockerapp.FakeActivity;
import com.caldanor.lockerapp.ImportPhotoFromGallery;
import com.caldanor.lockerapp.ImportVideoFromGallery;
import com.caldanor.lockerapp.Start;
import com.caldanor.password.Login;
import com.caldanor.password.Mail;
import com.caldanor.utils.ScreenReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** First run, login and the screen guards. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static String text(int id) {
        return app().getString(id);
    }

    static void save(String file, String key, String value) {
        // Mode 0 is private; commit writes synchronously, so the value is stored before the app
        // reads it.
        app().getSharedPreferences(file, 0).edit().putString(key, value).commit();
    }

    static String toast() {
        // Text of the latest toast, or null when none has been shown.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Launches the app with a PIN saved and returns Login. */
    static Activity login() {
        save("Password", "pass", "1234");
        save("Password", "fakepass", "5678");
        save("Email", "mail", "me@mail.example");
        Host.launch();
        // The first follow builds the screen the launcher activity starts; the second reaches
        // Login.
        Host.follow();
        return Host.follow();
    }

    @After
    public void screenOn() {
        ScreenReceiver.screenOff = false;
    }

    @Test
    public void firstRunRegistersPinAndMail() {
        Host.launch();
        Activity splash = Host.follow();
        splash.findViewById(R.id.registrationBtn).performClick();
        Activity registration = Host.follow();

        Host.type(registration, "123");
        Host.key(registration, "Ok");
        // Three digits get the minimum-length toast.
        assertEquals(text(R.string.Password_min_char), toast());
        Host.type(registration, "123456789");
        Host.key(registration, "Ok");
        // Nine digits get the same toast.
        assertEquals(text(R.string.Password_min_char), toast());

        Host.type(registration, "1234");
        Host.key(registration, "Ok");
        Host.type(registration, "1235");
        Host.key(registration, "Ok");
        // A confirmation that differs from the first entry gives the wrong-password toast.
        assertEquals(text(R.string.Password_Wrong), toast());

        // The next 1234 counts as a new first entry, and the matching second entry saves it under
        // pass.
        Host.type(registration, "1234");
        Host.key(registration, "Ok");
        Host.type(registration, "1234");
        Host.key(registration, "Ok");
        assertEquals("1234", app().getSharedPreferences("Password", 0).getString("pass", null));

        Activity mail = Host.follow();
        EditText address = mail.findViewById(R.id.email_text);
        // An address with no dot after the @ is refused with the valid_email toast.
        address.setText("me@mailexample");
        mail.findViewById(R.id.submit_button).performClick();
        assertEquals(text(R.string.valid_email), toast());
        address.setText("me@mail.example");
        mail.findViewById(R.id.submit_button).performClick();
        assertEquals("me@mail.example", app().getSharedPreferences("Email", 0).getString("mail", null));
        assertEquals(Start.class.getName(), Host.nextStarted().getComponent().getClassName());
    }

    @Test
    public void loginTakesTheRightPinAndRefusesOthers() {
        Activity login = login();
        // Ok with nothing typed.
        Host.key(login, "Ok");
        assertEquals(text(R.string.Enter_Passcode_First), toast());
        Host.type(login, "1111");
        Host.key(login, "Ok");
        assertEquals(text(R.string.Password_Wrong), toast());
        Host.type(login, "1234");
        Host.key(login, "Ok");
        assertEquals(Start.class.getName(), Host.nextStarted().getComponent().getClassName());
        // The right PIN stores "false1" under checkfake; the decoy PIN stores "true1".
        assertEquals("false1", app().getSharedPreferences("FakePassword", 0).getString("checkfake", null));
    }

    @Test
    public void fakePinEntersDecoyMode() {
        Activity login = login();
        Host.type(login, "5678");
        Host.key(login, "Ok");
        assertEquals(Start.class.getName(), Host.nextStarted().getComponent().getClassName());
        assertEquals("true1", app().getSharedPreferences("FakePassword", 0).getString("checkfake", null));
    }

    @Test
    public void rightPinWithoutAddressOpensMail() {
        // Only the PIN is saved and no address, so the right PIN leads to Mail instead of Start.
        save("Password", "pass", "1234");
        Host.launch();
        Host.follow();
        Activity login = Host.follow();
        Host.type(login, "1234");
        Host.key(login, "Ok");
        assertEquals(Mail.class.getName(), Host.nextStarted().getComponent().getClassName());
    }

    @Test
    public void pinFieldShowsAsterisksInTheDeviceLanguage() {
        // The locale is set before Login is built so its resources use it; finally restores US for
        // later tests.
        Locale.setDefault(Locale.FRANCE);
        try {
            Activity login = login();
            EditText field = login.findViewById(R.id.editText2);
            Host.type(login, "12");
            // Two typed digits show as two asterisks.
            assertEquals("**", field.getTransformationMethod().getTransformation(field.getText(), field).toString());
            assertEquals(Locale.FRANCE, login.getResources().getConfiguration().getLocales().get(0));
        } finally {
            Locale.setDefault(Locale.US);
        }
    }

    @Test
    public void homeEndsTheProcess() {
        Activity mail = Robolectric.buildActivity(Mail.class).setup().get();
        // A close-dialogs broadcast with reason homekey, as sent when Home is pressed.
        mail.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        Host.idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void screenOffSendsToLoginWhenTheScreenStops() {
        ActivityController<Mail> mail = Robolectric.buildActivity(Mail.class).setup();
        mail.get().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Host.idle();
        mail.pause().stop();
        // The broadcast comes before pause and stop, and once the screen has stopped, Login is the
        // next started activity.
        assertEquals(Login.class.getName(), Host.nextStarted().getComponent().getClassName());
    }

    /** Turns the shake switch on, gives the device an accelerometer and returns a shake of it. */
    static SensorEvent shake() {
        // The shake switch is the boolean "shake" in the default preferences.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("shake", true).commit();
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // The event carries 30, 0 and 9.8 for x, y and z.
        return SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[]{30f, 0f, 9.8f}).build();
    }

    static ShadowSensorManager sensors() {
        return shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE));
    }

    @Test
    public void shakeWithTheSwitchOnLeavesToHome() {
        SensorEvent shake = shake();
        login();
        // Login's listener receives the shake and starts the home screen.
        sensors().sendSensorEventToListeners(shake);
        assertTrue(Host.nextStarted().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void shakeLeavesTheVaultAndEachScreenWhileItIsShown() throws Exception {
        SensorEvent shake = shake();
        Start start = VaultTest.vault("1234");
        sensors().sendSensorEventToListeners(shake);
        assertTrue(start.isFinishing());
        // Start finishes on the shake; clearing the queue leaves the loop below only the intents
        // it causes.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        for (Class<?> screen : new Class<?>[]{ImportPhotoFromGallery.class, ImportVideoFromGallery.class,
                AddVideoToHiddenVideo.class, ConfigureMail.class, FakeActivity.class, CreatePassword.class}) {
            List<SensorEventListener> before = new ArrayList<>(sensors().getListeners());
            Activity shown = Host.start(new Intent(app(), screen));
            List<SensorEventListener> own = new ArrayList<>(sensors().getListeners());
            // Diffing listeners from before and after the start leaves those this screen
            // registered, and there must be exactly one.
            own.removeAll(before);
            assertEquals(screen.getSimpleName(), 1, own.size());
            // The shake goes straight to that screen's listener.
            own.get(0).onSensorChanged(shake);
            assertTrue(Host.nextStarted().hasCategory(Intent.CATEGORY_HOME));
            ShadowInstrumentation.getInstrumentation().callActivityOnPause(shown);
            // Pausing the screen removes its listener, so a shake is handled only while the screen
            // is shown.
            assertFalse(sensors().getListeners().contains(own.get(0)));
        }
        VaultTest.settle();
    }
}
