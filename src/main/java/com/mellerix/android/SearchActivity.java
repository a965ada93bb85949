/*
 * Provides product search. Each change to the text in the action-bar SearchView fetches
 * suggestions from the network in the background once the query has at least 3 characters, and
 * shows them through SearchAdapter, with an empty-state TextView for prompts and misses. A
 * submitted search arrives as an ACTION_SEARCH intent, either at creation or through onNewIntent.
 * It opens ProductListActivity with a FilterApply that carries the search key, then closes this
 * screen. The loading flag allows only one suggestion task at a time.
 */
package com.mellerix.android;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evnoza.common.model.Common;
import com.evnoza.common.model.FilterApply;
import com.evnoza.common.util.HttpInvoker;
import com.mellerix.android.adapter.SearchAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends AppCompatActivity {



    private RecyclerView recyclerView;

    private SearchAdapter searchAdapter;

    private TextView txtEmpty;

    /**
     * Set to true before a task starts and cleared in onPostExecute, both on the main thread. Text
     * typed while it is true starts no request.
     */
    private boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        txtEmpty = (TextView) findViewById(R.id.txt_empty);
        searchAdapter = new SearchAdapter(this, txtEmpty);
        recyclerView.setAdapter(searchAdapter);

        // Covers the case where the activity is launched directly with a search intent.
        handleIntent(getIntent());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search, menu);

        // Get the SearchView and set the searchable configuration
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView =
                (SearchView) menu.findItem(R.id.action_search).getActionView();
        // Assumes current activity is the searchable activity
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);

        // Submit returns false so that SearchView carries out its default search action, which
        // delivers ACTION_SEARCH to the searchable activity.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Runs on every change to the text, so the length rule and the loading flag in
                // doMySearch limit the requests.
                doMySearch(query);
                return false;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            SearchActivity.this.finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replacing the stored intent makes later getIntent calls return the newest search.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            startProductList(query);
        }
    }

    private void doMySearch(String query) {
        // The length is counted after trimming, so "ab " (2 characters) clears the list and shows
        // the prompt, while "abc" starts a task if none is running. The shown results can reflect
        // earlier text that was sent while the flag was clear.
        if(query != null && query.trim().length() >= 3) {
            if(!loading) {
                loading = true;
                new GetSearchSuggestionTask(query).execute();
            }
        } else if(query.trim().length() < 3) {
            searchAdapter.swap(new ArrayList<String>());
            txtEmpty.setText("Enter atleast 3 letters to search");
        } else {
            searchAdapter.swap(new ArrayList<String>());
            txtEmpty.setText("What are you wishing today");
        }
    }

    private class GetSearchSuggestionTask extends AsyncTask<Void, Void, Boolean> {
        private String query;
        private List<String> searches;

        public GetSearchSuggestionTask(String query) {
            this.query = query;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            Common common  = new Common();
            common.setApiName("GetSearchResult");
            // The query is sent as a JSON string literal, so shoe becomes "shoe" with its quotes.
            common.setRequest(new Gson().toJson(query));
            HttpInvoker invoker = new HttpInvoker();
            try {
                // Runs off the main thread. Any exception is printed and the task reports false.
                Common commonResult = invoker.loadFromNetwork(SearchActivity.this, common);
                if (commonResult != null) {
                    Type type = new TypeToken<List<String>>() {
                    }.getType();
                    // The response is parsed as a list of strings and may parse to null, which
                    // onPostExecute treats as no results.
                    searches = new Gson().fromJson(commonResult.getResponse(), type);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean b) {
            loading = false;
            // Success needs a true result and a non-empty list whose first entry is not an empty
            // string. Anything else clears the list and shows "No Result Found".
            if (b && searches != null && searches.size() > 0 && !searches.get(0).equals("")) {
                txtEmpty.setVisibility(View.GONE);
                searchAdapter.swap(searches);
            } else {
                Log.d("alex", "error in getting search result");
                searchAdapter.swap(new ArrayList<String>());
                txtEmpty.setText("No Result Found");
            }
        }
    }

    private void startProductList(String searchText) {
        // The search text goes to the product list as a FilterApply search key, serialized to
        // JSON, and also under the "titile" extra. Finishing here means that pressing back from
        // the product list skips the search screen.
        Intent intent = new Intent(this, ProductListActivity.class);

        FilterApply filterApply = new FilterApply();
        filterApply.setSearchKey(searchText);
        intent.putExtra("filterApply", new Gson().toJson(filterApply));
        intent.putExtra("titile", searchText);
        Log.e("robin",searchText);
        startActivity(intent);
        SearchActivity.this.finish();
    }

}
