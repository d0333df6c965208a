/*
 * Runs ConnectionService end to end against a GreenMail SMTP server and Robolectric's account,
 * network, alarm and notification shadows. setUp points the app's SMTP settings at that server,
 * adds a Google account with a cached token and queues one email. Each test picks an account,
 * starts the service and sends a connectivity change, then reads the outcome from the received
 * mail, the email rows, the error notification and the service stop and start records.
 * ConnectivityChangeReceiver keeps static state, so tearDown releases its timer.
 */
package com.belrorio.notificationfwpro.mailsender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.belrorio.notificationfwpro.R;
import com.belrorio.notificationfwpro.dao.EmailDAO;
import com.belrorio.notificationfwpro.model.Email;
import com.belrorio.notificationfwpro.util.Globals;
import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;

import jakarta.mail.internet.MimeMessage;

@RunWith(RobolectricTestRunner.class)
public class ConnectionServiceTest {
    private static final String USER = "someone@gmail.com";
    /**
     * setAuthToken caches token-1 under exactly this token type, so the service must ask for the
     * same string to get it without a prompt.
     */
    private static final String SCOPE = "oauth2:https://www.googleapis.com/auth/gmail.compose https://www.googleapis.com/auth/gmail.modify https://mail.google.com";

    @Rule
    public final GreenMailRule greenMail = new GreenMailRule(ServerSetupTest.SMTP);
    private Application app;
    private ServiceController<ConnectionService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Globals.savePreferences("smtp_host", "localhost", "preferences", app, "");
        Globals.savePreferences("smtp_port", ServerSetupTest.SMTP.getPort(), "preferences", app);
        Account account = new Account(USER, "com.google");
        shadowOf(AccountManager.get(app)).addAccount(account);
        AccountManager.get(app).setAuthToken(account, SCOPE, "token-1");
        EmailDAO dao = new EmailDAO(app);
        dao.createEmail("friend@example.com", "Chat: Anna", "See you at 8", 0, 1000);
        dao.close();
    }

    @After
    public void tearDown() {
        ConnectivityChangeReceiver.releaseTimer();
    }

    private void start() {
        service = Robolectric.buildService(ConnectionService.class, new Intent(app, ConnectionService.class)).create().startCommand(0, 1);
    }

    private void disconnect(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks the given network type as disconnected, so the connectivity check sees it down.
        shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, NetworkInfo.State.DISCONNECTED));
    }

    private void startAndConnect() {
        start();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Task by task, so that a token requested for ever fails the test instead of hanging it.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // getNextScheduledTaskTime is zero once the queue is empty; runOneTask moves the clock to
        // each task's time, so delays such as the countdown pass without real waiting.
        for (int task = 0; task < 100 && looper.getNextScheduledTaskTime().toMillis() > 0; task++) {
            looper.runOneTask();
        }
    }

    private List<Email> emails() {
        EmailDAO dao = new EmailDAO(app);
        List<Email> emails = dao.getAllEmails();
        dao.close();
        return emails;
    }

    private String errorNotificationText() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(shadowOf(notifications).getNotification(2)).getContentText().toString();
    }

    private boolean stopped() {
        // getNextStoppedService removes the record it returns, so each call checks only the next
        // stop request.
        Intent stopped = shadowOf(app).getNextStoppedService();
        return stopped != null && stopped.getComponent().getClassName().equals(ConnectionService.class.getName());
    }

    @Test
    public void deliversTheQueuedEmailFromTheChosenAccountOnceTheNetworkIsUp() throws Exception {
        // The server accepts USER only with token-1 as its secret, which is the token cached in
        // setUp.
        greenMail.setUser(USER, USER, "token-1");
        AuthPreferences.setUser(USER, app);
        startAndConnect();

        MimeMessage[] received = greenMail.getReceivedMessages();
        assertEquals(1, received.length);
        assertEquals(USER, received[0].getFrom()[0].toString());
        assertEquals("Chat: Anna", received[0].getSubject());
        assertEquals("See you at 8", GreenMailUtil.getBody(received[0]).trim());
        assertTrue(emails().isEmpty());
        boolean deleted = false;
        // Any DELETE_EMAIL broadcast sent during the run counts.
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            deleted |= "com.belrorio.notificationfwpro.DELETE_EMAIL".equals(broadcast.getAction());
        }
        assertTrue(deleted);
        assertTrue(stopped());
    }

    @Test
    public void aRefusedTokenMarksTheEmailAsFailed() {
        // The server now wants another secret, so the cached token-1 is refused and the row is
        // expected to get error -1.
        greenMail.setUser(USER, USER, "another-token");
        AuthPreferences.setUser(USER, app);
        startAndConnect();

        assertEquals(0, greenMail.getReceivedMessages().length);
        assertEquals(-1, emails().get(0).getError());
        assertTrue(stopped());
    }

    @Test
    public void anUnreachableServerLeavesTheEmailPendingAndRestartsTheSession() throws Exception {
        // Binding port 0 gets a free port, and closing it leaves a port nothing listens on, so
        // connecting is refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        Globals.savePreferences("smtp_port", closed.getLocalPort(), "preferences", app);
        AuthPreferences.setUser(USER, app);
        startAndConnect();

        // Unlike a refused token, a failed connection leaves the error at 0, and the service is
        // stopped and started again.
        assertEquals(0, emails().get(0).getError());
        assertTrue(stopped());
        assertEquals(ConnectionService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void withNoAccountSetItNotifiesAndStops() {
        // AuthPreferences.setUser is not called, so no account is chosen.
        startAndConnect();

        assertEquals(app.getString(R.string.gmail_account_not_set), errorNotificationText());
        assertTrue(stopped());
        assertEquals(1, emails().size());
    }

    /**
     * Shared by the token cases: a notification, a stop, nothing sent, and the email left pending
     * with error 0, unlike a refused token.
     */
    private void assertGivesUpOnTheToken() {
        assertEquals(app.getString(R.string.gmail_token_not_granted), errorNotificationText());
        assertTrue(stopped());
        assertEquals(0, greenMail.getReceivedMessages().length);
        assertEquals(0, emails().get(0).getError());
    }

    @Test
    public void aChosenAccountThatLeftTheDeviceNotifiesAndStops() {
        AuthPreferences.setUser("gone@gmail.com", app);
        startAndConnect();
        assertGivesUpOnTheToken();
    }

    @Test
    public void aTokenThatNeedsTheUsersConsentNotifiesAndStops() {
        // This account has no cached token, so the token request goes to the registered com.google
        // authenticator; the service is expected to give up, as for a missing account.
        Account account = new Account("new@gmail.com", "com.google");
        shadowOf(AccountManager.get(app)).addAccount(account);
        shadowOf(AccountManager.get(app)).addAuthenticator("com.google");
        AuthPreferences.setUser("new@gmail.com", app);
        startAndConnect();
        assertGivesUpOnTheToken();
    }

    @Test
    public void aWifiOnlyDeviceOffLineWaitsForTheNetwork() {
        AuthPreferences.setUser(USER, app);
        disconnect(ConnectivityManager.TYPE_WIFI);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No mobile network at all, with Wi-Fi down, as on a Wi-Fi-only device.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        startAndConnect();

        // The receiver's static state shows it saw no connection and started no countdown.
        assertFalse(ConnectivityChangeReceiver.isConnected);
        assertNull(ConnectivityChangeReceiver.countDownTimer);
        assertEquals(1, emails().size());
    }

    @Test
    public void losingTheNetworkReleasesTheCountdown() {
        AuthPreferences.setUser(USER, app);
        start();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // idle() runs only tasks due now, so the countdown starts but has not run out.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ConnectivityChangeReceiver.countDownTimer);

        disconnect(ConnectivityManager.TYPE_WIFI);
        disconnect(ConnectivityManager.TYPE_MOBILE);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Advancing the clock 11 seconds runs whatever the countdown had scheduled in that span;
        // the lost network is expected to have released it first, so nothing is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertNull(ConnectivityChangeReceiver.countDownTimer);
        assertEquals(0, greenMail.getReceivedMessages().length);
        assertEquals(1, emails().size());
    }

    @Test
    public void theAlarmRetriesWhileTheServiceRunsAndIsCancelledWhenItStops() {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        start();
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, scheduled.get(0).getType());
        assertEquals(2 * 60 * 1000, scheduled.get(0).getIntervalMs());

        // Firing the alarm is expected to start a countdown after an idle, as a connectivity
        // change does.
        shadowOf(alarms).fireAlarm(scheduled.get(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ConnectivityChangeReceiver.countDownTimer);

        EmailProcessingHelper.stopConnectionService(app);
        // In Robolectric a stop request does not destroy a service built by its controller, so
        // destroy() runs onDestroy; after that, no alarm may remain.
        service.destroy();
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }
}
