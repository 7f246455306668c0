/*
 * Loads every row of the urls table on a background AsyncTask, ordered by id, into maps keyed by
 * column name. On the UI thread it binds each name and description to a two-line list. The same
 * list of maps backs both the adapter and the click handler, so a row position picks that row's
 * url. A url is opened with an ACTION_VIEW intent, and a toast appears when no app can handle it.
 */
package com.quatetia.adtd.adtlab.activity.links;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.database.ADTD_LocalDBHelper;
import com.quatetia.adtd.adtlab.appCore.log.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the rows of the urls table (name and description); a tap opens the url in a browser.
 */
public class LinksActivity extends ADTD_Activity {

    private static final String TAG_DEBUG = ".activity.links.LinksActivity";

    private ListView listView;

    /**
     * Runs the query off the UI thread. onPostExecute then passes the result to setLinks on the UI
     * thread.
     */
    private class LoadLinks extends AsyncTask<Void, Void, List<Map<String, String>>> {

        @Override
        protected List<Map<String, String>> doInBackground(Void... params) {
            List<Map<String, String>> links = new ArrayList<>();
            SQLiteDatabase db = ADTD_LocalDBHelper.getInstance().getReadableDatabase();
            // Columns are fetched in the order name, description, url, which is why the reads
            // below use indexes 0, 1 and 2.
            Cursor cursor = db.query(ADTD_LocalDBHelper._DB_TABLE_URLS_NAME,
                    new String[]{ADTD_LocalDBHelper._DB_URLS_COLUMN_NAME,
                            ADTD_LocalDBHelper._DB_URLS_COLUMN_DESCRIPTION,
                            ADTD_LocalDBHelper._DB_URLS_COLUMN_URL},
                    null, null, null, null, ADTD_LocalDBHelper._DB_URLS_COLUMN_ID + " ASC");
            // A null cursor yields an empty list, so the screen shows no rows instead of failing.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Map<String, String> link = new HashMap<>();
                    link.put(ADTD_LocalDBHelper._DB_URLS_COLUMN_NAME, cursor.getString(0));
                    link.put(ADTD_LocalDBHelper._DB_URLS_COLUMN_DESCRIPTION, cursor.getString(1));
                    link.put(ADTD_LocalDBHelper._DB_URLS_COLUMN_URL, cursor.getString(2));
                    links.add(link);
                }
                // The cursor is closed after all rows are copied, because the maps keep only
                // strings.
                cursor.close();
            }
            return links;
        }

        @Override
        protected void onPostExecute(List<Map<String, String>> links) {
            Log.d(TAG_DEBUG, "links loaded = " + links.size());
            setLinks(links);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_links);

        Toolbar toolbar = (Toolbar) findViewById(R.id.links_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.links_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        listView = (ListView) findViewById(R.id.links_list);
        // listView must be assigned before execute, because setLinks uses it when loading
        // finishes.
        new LoadLinks().execute();
    }

    private void setLinks(final List<Map<String, String>> links) {
        // simple_list_item_2 puts the name in text1 and the description in text2. The url stays in
        // the map but is not shown.
        SimpleAdapter adapter = new SimpleAdapter(this, links, android.R.layout.simple_list_item_2,
                new String[]{ADTD_LocalDBHelper._DB_URLS_COLUMN_NAME, ADTD_LocalDBHelper._DB_URLS_COLUMN_DESCRIPTION},
                new int[]{android.R.id.text1, android.R.id.text2});
        listView.setAdapter(adapter);
        // position indexes the same list given to the adapter. For example, tapping the third row
        // opens the url of links.get(2).
        listView.setOnItemClickListener((parent, view, position, id) ->
                openLink(links.get(position).get(ADTD_LocalDBHelper._DB_URLS_COLUMN_URL)));
    }

    /**
     * Any url is handed to the system as is. Only the case of no matching app is caught, and it is
     * reported with a toast.
     */
    private void openLink(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), R.string.browser_not_found, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
