/*
 * Shows one show's videos in a five-column grid and opens the details screen when a card is
 * clicked. onCreate reads the Show from the show intent extra, sets the title, builds the grid and
 * adapter in setupRows, then starts loadVideos. loadVideos asks for 50 videos of the show's id,
 * retrying after four seconds while the network is down or the request fails. Replies become cards
 * that are appended to the grid and merged into the static CatalogItems.featured list. The search
 * button opens the search screen limited to this show's id.
 */
package com.jalnelin.tv_v2.model.show;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v17.leanback.app.VerticalGridFragment;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.OnItemViewSelectedListener;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.RowPresenter;
import android.support.v17.leanback.widget.VerticalGridPresenter;
import android.view.View;

import com.jalnelin.request.ShowVideosRequest;
import com.jalnelin.tv_v2.R;
import com.jalnelin.tv_v2.model.catalog.CatalogItem;
import com.jalnelin.tv_v2.model.catalog.CatalogItems;
import com.jalnelin.tv_v2.model.home.CardPresenter;
import com.jalnelin.tv_v2.screens.DetailsBase;
import com.jalnelin.tv_v2.screens.SearchBase;
import com.jalnelin.tv_v2.util.HtmlUtils;
import com.jalnelin.util.Logger;
import com.jalnelin.util.NetUtils;
import com.jalnelin.video.meta.VideoInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShowFragment extends VerticalGridFragment {
    /**
     * Read from the intent in onCreate; its id feeds both the video request and the search intent.
     */
    private Show selectedShow;
    private ArrayObjectAdapter rowsAdapter;
    /**
     * Queues delayed retries of loadVideos; clearing it before each post keeps at most one retry
     * pending.
     */
    private Handler handler = new Handler();

    /**
     * Returns early when detached, since the reply can arrive after the screen has gone. New cards
     * are added after any existing ones. startEntranceTransition ends the transition prepared in
     * setupRows.
     */
    private void displayVideos(JSONArray arr){
        if ( getActivity() == null ) {
            return;
        }
        ArrayList<CatalogItem> rows = ShowFragment.this.parseVideos(arr);
        rowsAdapter.addAll(rowsAdapter.size(), rows);
        startEntranceTransition();
    }


    /**
     * Builds one card per entry with its publish date as subtitle, and adds each card to
     * CatalogItems.featured unless a card with the same video key, compared ignoring case, is
     * already there; for example, keys Ab1 and aB1 count as one video. The returned list keeps
     * every entry.
     */
    private ArrayList<CatalogItem> parseVideos(JSONArray arr) {
        ArrayList<CatalogItem> items = new ArrayList<>();
        VideoInfo video;
        JSONObject obj;
        CatalogItem catalog_video;
        boolean is_added;

        for(int i=0; i<arr.length(); i++){

            obj = arr.optJSONObject(i);
            video=new VideoInfo(obj);
            catalog_video=CatalogItems.buildItem(video).setSubtitle( video.getPublishDate() );
            items.add( catalog_video );

            is_added=false;
            // Linear scan for each entry, so the cost grows with the size of the featured list.
            for(CatalogItem item : CatalogItems.featured){
                if ( item.getVideoKey().equalsIgnoreCase(video.getVideoKey()) ) {
                    is_added=true;
                    break;
                }
            }
            if ( !is_added) {
                CatalogItems.featured.add( catalog_video );
            }

        }
        return items;
    }


    /**
     * Returns early when detached. When offline it schedules itself again after 4000 ms instead of
     * sending a request.
     */
    private void loadVideos(){

        if ( getActivity() == null ) {
            return;
        }

        if ( !NetUtils.isNetworkAvailable( getActivity() ) ) {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (handler == null)
                        return;
                    loadVideos();
                }
            }, 1000 * 4);

            return;
        }

        ShowVideosRequest data_req = new ShowVideosRequest( getActivity() ) {
            @Override
            protected void onFailure() {
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (handler == null)
                            return;
                        loadVideos();
                    }
                }, 1000 * 4);
            }

            @Override
            protected void onResponse(JSONObject response_obj) {
                JSONArray rows;
                // A null response is ignored with no retry; a missing response array adds no cards
                // but still ends the entrance transition.
                if (response_obj != null) {

                    Logger.logDebug("onResult");
                    rows = response_obj.optJSONArray("response");
                    if (rows == null) {
                        rows = new JSONArray();
                    }

                    displayVideos(rows);

                }
            }

        };

        // Always starts at position 0, so each load asks for the first 50 videos of the show.
        data_req.setStartPosition(0).setNoOfVideos( 50 ).setShowId( String.valueOf(selectedShow.getId()) ).load();


        return;
    }


    /**
     * prepareEntranceTransition holds the grid's entrance animation until displayVideos calls
     * startEntranceTransition.
     */
    private void setupRows() {

        VerticalGridPresenter gridPresenter=new VerticalGridPresenter(2);
        gridPresenter.setNumberOfColumns(5);

        setOnItemViewClickedListener( new ShowItemClickListener() );
        setOnItemViewSelectedListener(new EmptySelectedListener());
        setGridPresenter(gridPresenter);

        Presenter cardPresenter = new CardPresenter();
        rowsAdapter = new ArrayObjectAdapter(cardPresenter);

        setAdapter(rowsAdapter);

        prepareEntranceTransition();

        setSearchAffordanceColor( getResources().getColor( R.color.search_opaque) );

        setOnSearchClickedListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent int_search=SearchBase.createSearchIntent( ShowFragment.this.getActivity() );

                // The id is sent as a string extra, which SearchFragment reads as show_id to
                // narrow its searches.
                int_search.putExtra("show_id", String.valueOf(selectedShow.getId()));

                startActivity(int_search);
            }


        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getActivity().getIntent();

        selectedShow = (Show) intent.getSerializableExtra("show");

        Logger.logDebug("mSelectedShow: " + selectedShow);

        setTitle( HtmlUtils.toPlainText( selectedShow.getTitle() ) );

        // Must run before loadVideos, because displayVideos adds to the rowsAdapter created here.
        setupRows();

        loadVideos();
    }

    /**
     * Selection needs no action here; the listener does nothing.
     */
    private final class EmptySelectedListener implements OnItemViewSelectedListener {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                   RowPresenter.ViewHolder rowViewHolder, Row row) {
        }
    }

    /**
     * Opens the details screen for a clicked CatalogItem with CLEAR_TOP, without the
     * Searched_movie extra that search results carry; other item types are ignored.
     */
    private final class ShowItemClickListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {

            if (item instanceof CatalogItem) {

                CatalogItem movie = (CatalogItem) item;
                Logger.logDebug("onItemClicked: " + movie);

                Intent intent = DetailsBase.createIntent( getActivity() );
                intent.putExtra("Movie", movie);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                getActivity().startActivity(intent);

            }
        }
    }



}
