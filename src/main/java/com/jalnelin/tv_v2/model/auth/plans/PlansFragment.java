/*
 * Shows purchasable plans in a five-column leanback grid. On create it sets up the grid with a
 * PlanCardPresenter-backed adapter and prepares an entrance transition, then loads plans. While
 * offline, or after a failed request, it retries every 4 seconds through one Handler. Received
 * plans are parsed into Plan objects and appended to the adapter, and then the entrance transition
 * starts. Clicking a plan asks the host PlansActivity to show the purchase callout.
 */
package com.jalnelin.tv_v2.model.auth.plans;

import android.app.Activity;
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

import com.jalnelin.app.cache.AppConfigCache;
import com.jalnelin.tv_v2.requests.PlansRequest;
import com.jalnelin.util.Logger;
import com.jalnelin.util.NetUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlansFragment extends VerticalGridFragment {

    private ArrayObjectAdapter rowsAdapter;
    private Handler handler;

    public PlansFragment() {
        handler = new Handler();
    }

    private void showPlans(final JSONArray plans ) {
        // Items are appended after any existing ones, so each successful reply adds to the grid
        // rather than replacing it.
        rowsAdapter.addAll(rowsAdapter.size(), parsePlans(plans));
        startEntranceTransition();
    }

    /**
     * Maps each JSON entry's name, discount_price and duration_in_days to title, price and
     * duration. For example, a duration_in_days of 30 becomes "30 day(s)", and a missing one gives
     * " day(s)" because optString returns an empty string.
     */
    private ArrayList<Plan> parsePlans(final JSONArray plans) {

        ArrayList<Plan> planList = new ArrayList<>();

        for (int j = 0; j < plans.length(); j++) {
            JSONObject plan = plans.optJSONObject(j);
            Plan p = new Plan();
            p.setTitle(plan.optString("name"))
                    .setPrice(plan.optString("discount_price"))
                    .setDuration(plan.optString("duration_in_days") + " day(s)");
            Logger.logDebug(String.valueOf(p));
            planList.add(p);
        }
        return planList;
    }

    private void loadPlans() {

        // A detached fragment stops here, which also ends a pending retry loop.
        if(getActivity() == null) {
            return;
        }

        if(!NetUtils.isNetworkAvailable(getActivity())) {
            // Clearing pending posts first keeps only one retry queued.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (PlansFragment.this.handler == null) return;
                    loadPlans();
                }
            }, 4000);
            return;
        }

        // The partner id from AppConfigCache is sent with the request.
        new PlansRequest(getActivity()) {
            @Override
            protected void onError() {
                // Same 4-second retry as the offline case, repeating until a request succeeds.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(PlansFragment.this.handler == null) return;
                        loadPlans();
                    }
                }, 4000);
            }

            @Override
            protected void onSuccess(JSONArray plans) {
                // A null list shows nothing and schedules no retry.
                if(plans != null) {
                    Logger.logDebug("onResult");
                    showPlans(plans);
                }
            }

        }.setPartnerId(AppConfigCache.getPartnerId()).request();
    }

    private void setupRows() {
        VerticalGridPresenter gridPresenter = new VerticalGridPresenter(2);
        // Five columns are set on the presenter before it is installed on the fragment.
        gridPresenter.setNumberOfColumns(5);
        setOnItemViewSelectedListener(new ItemSelectedListener());
        setOnItemViewClickedListener(new ItemClickedListener());
        setGridPresenter(gridPresenter);
        PlanCardPresenter planCardPresenter = new PlanCardPresenter();
        rowsAdapter = new ArrayObjectAdapter(planCardPresenter);
        setAdapter(rowsAdapter);
        // The transition is held until showPlans calls startEntranceTransition after plans arrive.
        prepareEntranceTransition();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Buy plans");
        // The rows must exist before loading, since the reply writes into rowsAdapter.
        setupRows();
        loadPlans();
    }

    private final class ItemSelectedListener implements OnItemViewSelectedListener {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            if(item instanceof Plan) {
                Logger.logDebug("onItemSelected: " + item);
            }
        }
    }

    private final class ItemClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {

            Activity activity;

            if(item instanceof Plan) {

                Plan plan = (Plan) item;

                Logger.logDebug("onItemClicked: " + plan);

                activity = getActivity();
                // Only a PlansActivity host can show the callout; with any other host the click
                // does nothing.
                if(activity instanceof PlansActivity) {
                    ((PlansActivity)activity).showPurchaseCallout(plan);
                }
            }
        }
    }

}
