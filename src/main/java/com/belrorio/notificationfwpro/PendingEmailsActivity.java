/*
 * Shows the stored pending emails in a list and lets the user delete one (long press) or all of
 * them (menu), each after a confirmation dialog. Loading runs in LoadList: EmailDAO is read on a
 * worker thread and the result replaces mListEmails and the adapter on the UI thread. Any
 * NEW_EMAIL or DELETE_EMAIL broadcast triggers a full reload. mEmailDao is shared by loading and
 * deleting, and the static dataSetChanged flag is raised after a single delete. The receiver and
 * DAO are set up in onCreate and released in onDestroy through releaseResources.
 */
package com.belrorio.notificationfwpro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrorio.notificationfwpro.adapter.ListEmailsAdapter;
import com.belrorio.notificationfwpro.dao.EmailDAO;
import com.belrorio.notificationfwpro.mailsender.EmailProcessingHelper;
import com.belrorio.notificationfwpro.model.Email;
import com.belrorio.notificationfwpro.util.Globals;

import java.util.ArrayList;
import java.util.List;

public class PendingEmailsActivity extends AppCompatActivity implements ActivityDynamics, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {
    /** Log tag */
    public static final String TAG = "PendingEmailsActivity";
    private ListView lEmails;
    private TextView tEmptyListEmails;
    /**
     * Replaced as a whole by each finished LoadList and changed in place by deletes. It can become
     * null if the DAO returns null, which refreshList treats as an empty list.
     */
    public List<Email> mListEmails = new ArrayList<>();
    private ProgressDialog pDialog;
    private Activity activity;
    private EmailDAO mEmailDao;
    private ListEmailsAdapter mAdapter;
    private BroadcastReceiver notificationReceiver;
    /**
     * Static, so it outlives this activity and is readable without an instance. It is set to true
     * after a single delete and is never reset in this class.
     */
    public static boolean dataSetChanged;
    private Toolbar tTopBar;
    Resources res;



    public static boolean isDataSetChanged() {
        return dataSetChanged;
    }

    public static void setDataSetChanged(boolean dataSetChanged) {
        PendingEmailsActivity.dataSetChanged = dataSetChanged;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        notificationReceiver = new Receiver();

        // Both actions lead to the same reload, so one receiver with a two-action filter serves
        // them.
        IntentFilter intentFilter = new IntentFilter("com.belrorio.notificationfwpro.NEW_EMAIL");
        intentFilter.addAction("com.belrorio.notificationfwpro.DELETE_EMAIL");
        registerReceiver(notificationReceiver, intentFilter);

        setContentView(R.layout.activity_pending_emails);
        tTopBar = findViewById(R.id.tTopBar);
        setSupportActionBar(tTopBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity = PendingEmailsActivity.this;
        res = getResources();
        initViews();
        // The DAO must exist before createList, because LoadList's background step reads from it.
        mEmailDao = new EmailDAO(activity);
        createList();
    }
    public void createList() {
        // Each call starts a new AsyncTask, so two broadcasts in a row give two loads, and the
        // last one to finish decides what is shown.
        new LoadList().execute();
    }

    /**
     * true builds a new non-cancelable indeterminate dialog each time; false only dismisses.
     * Errors are printed, not thrown.
     */
    public void setProgressDialog(boolean show) {
        try {
            if(show) {
                pDialog = new ProgressDialog(activity);
                pDialog.setMessage("Loading...");
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(false);
                pDialog.show();
            } else {
                dismissProgressDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissProgressDialog() {
        try {
            // The null and isShowing checks make this a no-op before the first load or when called
            // twice, as onStop and onPostExecute may both do.
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissing here keeps the dialog from staying attached while the activity is stopped. A
        // load finishing later then finds it already gone.
        dismissProgressDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseResources();
    }

    private void initViews() {
        lEmails = findViewById(R.id.lEmails);
        tEmptyListEmails = findViewById(R.id.tEmptyListEmails);
        lEmails.setOnItemClickListener(this);
        lEmails.setOnItemLongClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // mAdapter stays null until a load returns at least one email.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_pending_emails_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case R.id.deleteAll:
                // The confirmation is offered only when Globals.isValidValue accepts mListEmails.
                if (Globals.isValidValue(mListEmails)) {
                    showDeleteAllDialogConfirmation();
                }
                break;
        }

        return false;
    }

    public void refreshList() {
        // For example, after the last email is deleted the size is 0, so the empty text shows and
        // the ListView is hidden.
        boolean showEmptyList = (mListEmails == null || (mListEmails != null && mListEmails.isEmpty()));
        tEmptyListEmails.setVisibility(showEmptyList ? View.VISIBLE : View.GONE);
        lEmails.setVisibility(showEmptyList ? View.GONE : View.VISIBLE);
    }

    /**
     * Runs on the main thread. A broadcast with a null action makes the String switch throw
     * NullPointerException, which the catch prints.
     */
    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                switch (intent.getAction()) {
                    case "com.belrorio.notificationfwpro.NEW_EMAIL":
                    case "com.belrorio.notificationfwpro.DELETE_EMAIL":
                        createList();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * onPreExecute shows the dialog and doInBackground queries the DAO off the UI thread.
     * onPostExecute swaps the list and views back on the UI thread.
     */
    class LoadList extends AsyncTask<Long, String, String> {
        /**
         * Starts as an empty list, so a DAO exception leaves zero emails and the empty view is
         * shown.
         */
        private List<Email> loadedEmails = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setProgressDialog(true);
        }

        @Override
        protected String doInBackground(Long... params) {
            try {
                loadedEmails = mEmailDao.getAllEmails();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String m) {
            // The adapter reads mListEmails, so it is only changed here, on the UI thread.
            mListEmails.clear();
            mListEmails = loadedEmails;
            // A new adapter is built only for a non-empty result. On an empty result the previous
            // adapter stays set but the list is hidden by refreshList.
            if (mListEmails != null && !mListEmails.isEmpty()) {
                mAdapter = new ListEmailsAdapter(activity, mListEmails, mEmailDao);
                lEmails.setAdapter(mAdapter);
            }
            refreshList();
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            setProgressDialog(false);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        // A long press is only possible on a visible row, which exists only after a load has set
        // mAdapter.
        final Email email = mAdapter.getItem(position);

        showDeleteDialogConfirmation(email);

        // Returning true consumes the long press, so onItemClick does not also fire for it.
        return true;
    }

    private void showDeleteDialogConfirmation(final Email clickedEmail) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(res.getString(R.string.delete));
        builder.setMessage(res.getString(R.string.delete_email_confirmation));

        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deleteEmail(clickedEmail);
                dialog.dismiss();
            }
        });

        builder.setNeutralButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialogDeleteEmail = builder.create();
        dialogDeleteEmail.show();
    }

    private void deleteEmail(final Email clickedEmail) {
        // The store is changed first, so the recount passed to refreshSession already excludes
        // this email. Only then is the in-memory list updated.
        mEmailDao.deleteEmail(clickedEmail);
        int pendingEmails = mEmailDao.getPendingEmailsCount();
        EmailProcessingHelper.refreshSession(activity, pendingEmails);
        // Removal uses Email's equals, so the instance from getItem is matched.
        mListEmails.remove(clickedEmail);
        refreshList();
        mAdapter.setItems(mListEmails);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        dataSetChanged = true;
        Toast.makeText(PendingEmailsActivity.this, R.string.email_deleted_successfully, Toast.LENGTH_SHORT).show();
    }

    private void showDeleteAllDialogConfirmation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(res.getString(R.string.delete_all));
        builder.setMessage(res.getString(R.string.delete_all_emails_confirmation));

        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deleteAllEmails();
                dialog.dismiss();
            }
        });

        builder.setNeutralButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void deleteAllEmails() {
        // With no emails left nothing is recounted; the connection service is stopped directly
        // instead. dataSetChanged is not set on this path.
        mEmailDao.deleteAllEmails();
        mListEmails.clear();
        EmailProcessingHelper.stopConnectionService(activity);
        refreshList();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        Toast.makeText(PendingEmailsActivity.this, R.string.emails_deleted_successfully, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void releaseResources() {
        try {
            unregisterReceiver(notificationReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mEmailDao.close();
    }
}
