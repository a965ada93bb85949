/*
 * Lists the locally stored notifications in a RecyclerView, in the reverse of the order the data
 * source returns them, and lets the user delete them all. Opening the screen clears the saved
 * new-notification flag through PreferenceUtil. The clear menu item runs DeleteNotificationTask,
 * which deletes through the shared NotificationDataSource off the main thread, then reloads the
 * list and swaps it into the adapter.
 */
package com.mellerix.android;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.evnoza.common.database.NotificationDataSource;
import com.evnoza.common.fcm.Notification;
import com.evnoza.common.util.PreferenceUtil;
import com.mellerix.android.adapter.NotificationAdapter;

import java.util.Collections;
import java.util.List;

public class NotificationActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private NotificationAdapter notificationAdapter;
    private NotificationDataSource notificationDataSource;
    private TextView txtEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Remove new Notification key. after view all notification.
        PreferenceUtil.setClearNotifications(NotificationActivity.this);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        txtEmpty = (TextView) findViewById(R.id.txt_empty);

        notificationDataSource = new NotificationDataSource(NotificationActivity.this);
        List<Notification> notifications = notificationDataSource.getAllNotifications();
        // Reversing in place flips the data source's order before display; the same reverse runs
        // after deletion, so both loads show the same order.
        Collections.reverse(notifications);

        // Along with the context, the adapter receives the empty-state text view.
        notificationAdapter = new NotificationAdapter(NotificationActivity.this, txtEmpty);
        recyclerView.setAdapter(notificationAdapter);
        notificationAdapter.swap(notifications);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.notification, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case R.id.action_clear:
                new DeleteNotificationTask().execute();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Being an inner class lets the task use the activity's data source and adapter fields.
     */
    class DeleteNotificationTask extends AsyncTask<Void, Void, Boolean> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            // The dialog is indeterminate and not cancelable, so it stays until onPostExecute
            // cancels it.
            progressDialog = ProgressDialog.show(NotificationActivity.this, "", "Deleting notifications...", true, false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // This runs on a background thread; it always returns true, and onPostExecute never
            // reads that value.
            notificationDataSource.deleteAllNotifications();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean flag) {
            progressDialog.cancel();

            // The list is reread from the data source instead of being replaced with an empty one,
            // so the screen shows whatever the data source still holds after the delete.
            List<Notification> notifications = notificationDataSource.getAllNotifications();
            Collections.reverse(notifications);
            notificationAdapter.swap(notifications);
        }
    }
}
