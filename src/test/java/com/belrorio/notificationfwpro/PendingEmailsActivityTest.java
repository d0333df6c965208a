/*
 * Checks the queued-email screen against the real EmailDAO database. setUp writes one pending row
 * (error 0) and one failed row (error -1), opens the activity and drains the main looper so the
 * loaded list is shown. The first test deletes one row through the long-click dialog, then all
 * rows through the menu, and checks both the database and the adapter. The second holds back the
 * background step to see when a broadcast-driven reload reaches the list.
 */
package com.belrorio.notificationfwpro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrorio.notificationfwpro.dao.EmailDAO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PendingEmailsActivityTest {
    private Application app;
    private Activity activity;
    private ListView list;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Background work runs at once on the calling thread, but onPostExecute is still posted to
        // the main looper, hence the idle calls that follow.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        queue("friend@example.com", "See you at 8", 0, 1000);
        queue("boss@example.com", "Meeting moved", -1, 2000);
        // setup() creates, starts and resumes the activity; the idle after it delivers the list
        // load posted during those steps.
        activity = Robolectric.buildActivity(PendingEmailsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        list = activity.findViewById(R.id.lEmails);
    }

    /**
     * Each helper opens its own EmailDAO and closes it, so rows are written or counted straight in
     * the database, not through the activity.
     */
    private void queue(String address, String text, int error, long timestamp) {
        EmailDAO dao = new EmailDAO(app);
        dao.createEmail(address, "Chat: Anna", text, error, timestamp);
        dao.close();
    }

    private int rows() {
        EmailDAO dao = new EmailDAO(app);
        int count = dao.getEmailsCount();
        dao.close();
        return count;
    }

    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsTheQueueAndDeletesOneThenAll() {
        assertEquals(2, list.getAdapter().getCount());
        // The failed email, queued later with error -1, is expected at position 0, ahead of the
        // pending one.
        View failed = list.getAdapter().getView(0, null, list);
        assertEquals("Meeting moved", ((TextView) failed.findViewById(R.id.tText)).getText().toString());
        assertEquals("boss@example.com", ((TextView) failed.findViewById(R.id.tEmail)).getText().toString());
        View pending = list.getAdapter().getView(1, null, list);
        assertEquals("See you at 8", ((TextView) pending.findViewById(R.id.tText)).getText().toString());
        assertEquals("friend@example.com", ((TextView) pending.findViewById(R.id.tEmail)).getText().toString());

        // Calls the long-click listener directly with the second row's position and id; that opens
        // the confirmation dialog which confirm() accepts.
        list.getOnItemLongClickListener().onItemLongClick(list, pending, 1, list.getAdapter().getItemId(1));
        confirm();
        assertEquals(1, rows());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(activity.getString(R.string.email_deleted_successfully), ShadowToast.getTextOfLatestToast());

        shadowOf(activity).clickMenuItem(R.id.deleteAll);
        confirm();
        assertEquals(0, rows());
        // With no rows left, the empty-list view is expected to show.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tEmptyListEmails).getVisibility());
    }

    @Test
    public void aNewEmailBroadcastReloadsTheList() {
        List<Runnable> background = new ArrayList<>();
        // From here on, background steps are only collected, so the test decides when the reload
        // runs.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        queue("friend@example.com", "Running late", 0, 3000);
        app.sendBroadcast(new Intent("com.belrorio.notificationfwpro.NEW_EMAIL"));
        shadowOf(Looper.getMainLooper()).idle();
        // The first collected task is the reload the broadcast started; running it reads three
        // rows from the database.
        background.get(0).run();
        // Until the reload is back on the UI thread, the list the view shows stays as it was.
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getAdapter().getCount());
    }
}
