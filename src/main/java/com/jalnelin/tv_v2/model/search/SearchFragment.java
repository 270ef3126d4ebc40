/*
 * Runs keyword searches for a leanback search screen and shows the matches as one row of video
 * cards. Typed or submitted text goes to onQueryTextChange or onQueryTextSubmit. Each records the
 * query in lastQuery, then either shows an empty row for short input or calls performSearch. The
 * request callbacks compare their own query with lastQuery, so only the newest search redraws the
 * row. Results are also copied into the static CatalogItems.recent list. onCreate must run first:
 * it builds rowsAdapter, registers this fragment as result provider and chooses the speech
 * callback, and an optional show_id extra narrows searches to one show.
 */
package com.jalnelin.tv_v2.model.search;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ListRowPresenter;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.RowPresenter;
import android.support.v17.leanback.widget.SpeechRecognitionCallback;
import android.view.View;
import android.widget.Toast;

import com.jalnelin.request.ShowVideosRequest;
import com.jalnelin.tv_v2.R;
import com.jalnelin.tv_v2.model.catalog.CatalogItem;
import com.jalnelin.tv_v2.model.catalog.CatalogItems;
import com.jalnelin.tv_v2.model.home.CardPresenter;
import com.jalnelin.tv_v2.screens.DetailsBase;
import com.jalnelin.util.Logger;
import com.jalnelin.video.meta.VideoInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchFragment extends android.support.v17.leanback.app.SearchFragment
        implements android.support.v17.leanback.app.SearchFragment.SearchResultProvider {
    private static final boolean debug = Logger.debugEnabled;
    /**
     * Request code passed to startActivityForResult for the speech recognizer and matched again in
     * onActivityResult.
     */
    private static final int REQUEST_SPEECH = 16;
    private final Handler handler = new Handler();
    private ArrayObjectAdapter rowsAdapter;
    /**
     * Read from the launching intent's show_id extra in onCreate; when non-empty, every search is
     * limited to that show.
     */
    private String showId;
    /**
     * True when the row last shown had at least one match; needed because rowsAdapter keeps a row,
     * possibly empty, after any showResults call.
     */
    private boolean hasResults = false;
    /**
     * The query the screen shows now; a reply for any other query is dropped.
     */
    private String lastQuery;
    /**
     * Queries shorter than this skip the network; with 2, a one-character query goes straight to
     * the no-results header.
     */
    private int minQueryLength = 2;

    /**
     * Turns each JSON object, in array order, into a CatalogItem card with the video's category as
     * subtitle. CatalogItems.recent is cleared first, so afterwards it holds only this result set;
     * an empty array leaves it empty.
     */
    private ArrayObjectAdapter buildResultsAdapter(JSONArray arr){
        CardPresenter cardPresenter = new CardPresenter();
        ArrayObjectAdapter resultsAdapter = new ArrayObjectAdapter(cardPresenter);

        VideoInfo video;
        CatalogItem catalog_video;

        CatalogItems.recent.clear();
        for(int i=0; i<arr.length(); i++){
            video=new VideoInfo( arr.optJSONObject(i) );
            catalog_video=CatalogItems.buildItem(video).setSubtitle( video.getCategory() );
            CatalogItems.recent.add( catalog_video );

            resultsAdapter.add(catalog_video);

        }

        return resultsAdapter;
    }

    /**
     * Clears rowsAdapter and adds a single row, so rows from earlier searches never pile up. The
     * header string is formatted with the query; for example, an empty array picks
     * no_search_results. hasResults is set here so hasSearchResults matches what is on screen.
     */
    private void showResults(String query, JSONArray results){
        int noOfResults = results.length();
        hasResults = noOfResults > 0;
        HeaderItem header = new HeaderItem(getString(
                noOfResults > 0 ? R.string.search_results : R.string.no_search_results, query));
        rowsAdapter.clear();
        ListRow listRow = new ListRow(header, buildResultsAdapter(results));
        rowsAdapter.add(listRow);

    }

    /**
     * Asks the package manager whether this app's own package holds the permission; reads the
     * activity, so the fragment must be attached.
     */
    private boolean hasPermission(final String permission) {
        final Context context = getActivity();
        return PackageManager.PERMISSION_GRANTED == context.getPackageManager().checkPermission(
                permission, context.getPackageName());
    }

    /**
     * Sends one request for up to 50 videos matching the keyword, ignoring a null query. The
     * callbacks run later, so each checks isAdded and that query still equals lastQuery; for
     * example, typing "ab" then "abc" starts two requests, and a late reply for "ab" is dropped. A
     * failure for the current query shows the no-results row.
     */
    private void performSearch(final String query){
        if (query == null) {
            return;
        }
        Logger.logDebug("Searching: "+query);

        ShowVideosRequest req = new ShowVideosRequest(getActivity()) {
            @Override
            protected  void onFailure() {
                if (isAdded() && query.equals(lastQuery)) {
                    showResults(query, new JSONArray());
                }
            }
            @Override
            protected  void onResponse(JSONObject res_obj) {
                JSONArray results;
                // A null response, or one that comes after the fragment has left or the query has
                // changed, leaves the current rows as they are. A response without a "response"
                // array is shown as no results.
                if (res_obj != null && isAdded() && query.equals(lastQuery)) {
                    results = res_obj.optJSONArray("response");
                    if (results == null) {
                        results = new JSONArray();
                    }
                    showResults(query, results);
                }
            }
        };
        req.setNoOfVideos(50).setKeyword(query);
        // An empty show_id is treated like none, so the search covers all shows.
        if (showId != null && !"".equals(showId)) {
            req.setShowId(showId);
        }
        req.load();
    }

    @Override
    public ObjectAdapter getResultsAdapter() {
        return rowsAdapter;
    }

    @Override
    public boolean onQueryTextChange(String newQuery) {
        if (debug) Logger.logInfo("SearchFragment", String.format("Search text changed: %s", newQuery));
        if (!getActivity().getResources().getBoolean(R.bool.search_onfly)) {
            Logger.logDebug("search_onfly disabled");
            return true;
        }
        lastQuery = newQuery;
        if (newQuery == null || newQuery.length() < minQueryLength) {
            showResults(newQuery, new JSONArray());
            return true;
        }
        performSearch(newQuery);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        if (debug) Logger.logInfo("SearchFragment", String.format("Search text submitted: %s", query));
        lastQuery = query;
        if (query == null || query.length() < minQueryLength) {
            showResults(query, new JSONArray());
            return true;
        }
        performSearch(query);
        return true;
    }

    /**
     * True only when a row exists and it came from a non-empty result; onActivityResult uses it to
     * decide where focus goes.
     */
    public boolean hasSearchResults() {
        return rowsAdapter.size() > 0 && hasResults;
    }

    /**
     * Moves focus to the leanback search bar; needs the fragment's view to have been created.
     */
    public void focusSearchBar() {
        View root = getView();
        View sb = root.findViewById(R.id.lb_search_bar);
        sb.requestFocus();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_SPEECH:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        setSearchQuery(data, true);
                        break;
                    default:
                        // If recognizer is canceled or failed, keep focus on the search orb
                        if (!hasSearchResults()) {
                            if (debug) Logger.logVerbose("SearchFragment", "Voice search canceled");
                            View view = getView();
                            View mSpeechOrbView = view.findViewById(R.id.lb_search_bar_speech_orb);
                            mSpeechOrbView.requestFocus();
                        }
                        break;
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showId = getActivity().getIntent().getStringExtra("show_id");

        // Must exist before setSearchResultProvider, because getResultsAdapter hands this adapter
        // to the search screen.
        rowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        setSearchResultProvider(this);
        setOnItemViewClickedListener(new SearchItemClickListener());

        if (debug) Logger.logDebug("SearchFragment", "User is initiating a search. Do we have RECORD_AUDIO permission? " +
                hasPermission(Manifest.permission.RECORD_AUDIO));

        SpeechRecognitionCallback speechRecognitionCallback=null;

        if (hasPermission(Manifest.permission.RECORD_AUDIO)) {
            // Outside debug builds no speech callback is installed here
            if (!debug) {
                return;
            }
            Logger.logDebug("SearchFragment", "We DO have RECORD_AUDIO");
            if ( getActivity().getResources().getBoolean(R.bool.search_onfly) ) {
                //SEARCH ONFLY (ANDROID DEFAULT)
                return;
            } else {
                //SEARCH SPOOF FOR AMAZON FIRE TV
                if (debug) Logger.logDebug("SearchFragment", "SEARCH SPOOF FOR AMAZON FIRE TV ADDED");
                speechRecognitionCallback=new SpeechRecognitionCallback() {

                    @Override
                    public void recognizeSpeech() {
                        //DO NOTHING
                    }
                };
            }
        } else {
            if (debug) Logger.logDebug("SearchFragment", "Does not have RECORD_AUDIO, using SpeechRecognitionCallback");

            speechRecognitionCallback = new SpeechRecognitionCallback() {
                @Override
                public void recognizeSpeech() {
                    try {
                        if ( getActivity().getResources().getBoolean(R.bool.search_onfly) ) {
                            //SEARCH ONFLY (ANDROID DEFAULT)
                            startActivityForResult(getRecognizerIntent(), REQUEST_SPEECH);
                        }
                    } catch (ActivityNotFoundException e) {
                        Logger.logError("SearchFragment", "Cannot find activity for speech recognizer" + e.getMessage());
                    }
                }
            };

        }
        setSpeechRecognitionCallback(speechRecognitionCallback);

    }

    @Override
    public void onPause() {
        // Drops every callback queued on handler so none runs while the screen is paused.
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    /**
     * Opens the details screen for a clicked CatalogItem, passing it as the Movie extra with
     * Searched_movie set. FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing details
     * screen in the back stack. Any other item is cast to String and shown as a toast.
     */
    private final class SearchItemClickListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {
            if (item instanceof CatalogItem) {
                CatalogItem movie = (CatalogItem) item;
                Logger.logDebug("SER: " + movie.toString());
                Intent intent = DetailsBase.createIntent(getActivity());
                intent.putExtra("Movie", movie);
                intent.putExtra("Searched_movie", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getActivity().startActivity(intent);
            } else {
                Toast.makeText(getActivity(), (String) item, Toast.LENGTH_SHORT).show();
            }

        }
    }



}
