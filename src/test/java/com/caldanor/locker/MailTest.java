/*
 * Before each test, runs a GreenMail SMTP server on a free local port. The app is pointed at it
 * through the mail.smtp.host, mail.smtp.port and mail.smtp.password system properties. Each test
 * opens Login with a saved PIN and address and clicks the recovery link. The cases cover a
 * delivered mail, a password the server refuses, a missing address and no network. After each test
 * the server is stopped and the properties are cleared, so none of them carry over to other tests.
 */
package com.caldanor.locker;

import static com.caldanor.locker.PasswordTest.app;
import static com.caldanor.locker.PasswordTest.login;
import static com.caldanor.locker.PasswordTest.text;
import static com.caldanor.locker.PasswordTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import javax.mail.internet.MimeMessage;

/** Password recovery by mail. */
@RunWith(RobolectricTestRunner.class)
public class MailTest {

    /**
     * One server per test, started in startSmtpServer and stopped in stopSmtpServer.
     */
    private GreenMail greenMail;

    @Before
    public void startSmtpServer() throws Exception {
        int port;
        // Binding port 0 makes the system pick a free port; the socket is closed so GreenMail can
        // bind that port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        greenMail = new GreenMail(new ServerSetup(port, "127.0.0.1", "smtp"));
        greenMail.start();
        // Registers the sender account with its password; the refused-mail test relies on a
        // different password failing.
        greenMail.setUser("noreply@sender.example", "noreply@sender.example", "sender-secret");
        System.setProperty("mail.smtp.host", "127.0.0.1");
        System.setProperty("mail.smtp.port", String.valueOf(port));
        System.setProperty("mail.smtp.password", "sender-secret");
    }

    /** Idles until the app shows a toast, for at most five seconds. */
    private static void awaitToast() throws InterruptedException {
        // Stops at the first toast, or after 100 tries of 50 ms.
        for (int i = 0; i < 100 && toast() == null; i++) {
            Thread.sleep(50);
            Host.idle();
        }
    }

    @After
    public void stopSmtpServer() {
        greenMail.stop();
        System.clearProperty("mail.smtp.host");
        System.clearProperty("mail.smtp.port");
        System.clearProperty("mail.smtp.password");
    }

    @Test
    public void recoveryLinkMailsTheSavedPin() throws Exception {
        Activity login = login();
        login.findViewById(R.id.recovery).performClick();
        // Toasts are cleared after the click, so awaitToast waits for the toast reported when the
        // send ends.
        ShadowToast.reset();
        // Waits up to ten seconds for one mail to arrive.
        assertTrue(greenMail.waitForIncomingEmail(10000, 1));
        MimeMessage[] mails = greenMail.getReceivedMessages();
        assertEquals(1, mails.length);
        assertEquals("me@mail.example", mails[0].getAllRecipients()[0].toString());
        assertEquals(text(R.string.Password_Recovery), mails[0].getSubject());
        // The body is the piclock_password text followed by the saved PIN 1234.
        assertEquals(text(R.string.piclock_password) + "1234", mails[0].getContent().toString().trim());
        awaitToast();
        assertEquals(text(R.string.password_sent), toast());
    }

    @Test
    public void recoveryMailThatTheServerRefusesIsNotReportedSent() throws Exception {
        // Replaces the password set in startSmtpServer; stopSmtpServer clears it afterwards.
        System.setProperty("mail.smtp.password", "wrong");
        Activity login = login();
        login.findViewById(R.id.recovery).performClick();
        ShadowToast.reset();
        awaitToast();
        assertEquals(text(R.string.password_not_sent), toast());
        assertEquals(0, greenMail.getReceivedMessages().length);
    }

    @Test
    public void recoveryWithoutAddressSendsNothing() {
        Activity login = login();
        // The address is removed after Login is open, so the missing address is found at click
        // time.
        app().getSharedPreferences("Email", 0).edit().clear().commit();
        login.findViewById(R.id.recovery).performClick();
        // The error toast is checked at once, with no wait.
        assertEquals(text(R.string.error_mail), toast());
        assertEquals(0, greenMail.getReceivedMessages().length);
    }

    @Test
    public void recoveryWithoutNetworkSendsNothing() {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is reported as a disconnected Wi-Fi network.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        Activity login = login();
        login.findViewById(R.id.recovery).performClick();
        assertEquals(text(R.string.No_Internet), toast());
        assertEquals(0, greenMail.getReceivedMessages().length);
    }
}
