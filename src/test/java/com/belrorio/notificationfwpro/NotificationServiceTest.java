package com.belrorio.notificationfwpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.belrorio.notificationfwpro.dao.EmailDAO;
import com.belrorio.notificationfwpro.dao.TemplateDAO;
import com.belrorio.notificationfwpro.mailsender.AuthPreferences;
import com.belrorio.notificationfwpro.mailsender.ConnectionService;
import com.belrorio.notificationfwpro.model.Email;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    private Application app;
    private NotificationService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TemplateDAO templates = new TemplateDAO(app);
        templates.createTemplate("com.example.chat", 1, 0, 0);
        templates.createTemplate("com.example.news", 0, 0, 0);
        templates.close();
        AuthPreferences.setUser("someone@gmail.com", app);
        service = Robolectric.buildService(NotificationService.class).create().get();
    }

    private StatusBarNotification posted(String packageName, String text, long postTime) {
        android.app.Notification notification = new android.app.Notification.Builder(app, "chat")
                .setContentTitle("Anna").setContentText(text).setSmallIcon(android.R.drawable.star_on).build();
        return new StatusBarNotification(packageName, packageName, 7, null, 0, 0, notification,
                Process.myUserHandle(), null, postTime);
    }

    private List<Email> emails() {
        EmailDAO dao = new EmailDAO(app);
        List<Email> emails = dao.getAllEmails();
        dao.close();
        return emails;
    }

    @Test
    public void queuesANotificationOfAnEnabledAppAsAnEmailAndStartsDelivery() {
        service.onNotificationPosted(posted("com.example.chat", "See you at 8", 1000));

        List<Email> emails = emails();
        assertEquals(1, emails.size());
        assertEquals("someone@gmail.com", emails.get(0).getEmail());
        assertEquals("See you at 8", emails.get(0).getText());
        assertTrue(emails.get(0).getSubject().contains("Anna"));
        assertEquals(0, emails.get(0).getError());
        boolean newEmail = false;
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            newEmail |= "com.belrorio.notificationfwpro.NEW_EMAIL".equals(broadcast.getAction());
        }
        assertTrue(newEmail);
        assertEquals(ConnectionService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void dropsRepeatsWithinFiveSecondsAndAppsThatAreNotForwarded() {
        service.onNotificationPosted(posted("com.example.chat", "See you at 8", 1000));
        service.onNotificationPosted(posted("com.example.chat", "See you  at 8", 4000));
        assertEquals(1, emails().size());
        service.onNotificationPosted(posted("com.example.chat", "See you at 8", 7000));
        assertEquals(2, emails().size());

        service.onNotificationPosted(posted("com.example.news", "Headline", 9000));
        service.onNotificationPosted(posted("com.example.other", "Hello", 9000));
        assertEquals(2, emails().size());
    }
}
