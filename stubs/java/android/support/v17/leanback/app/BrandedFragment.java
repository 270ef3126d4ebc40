// Stand-in for the leanback library (android.support.v17.leanback): a fragment with a title bar (a
// search orb and the title), the base of the browse, grid, details, search and error fragments.
package android.support.v17.leanback.app;

import android.app.Fragment;
import android.content.Context;
import android.support.v17.leanback.R;
import android.support.v17.leanback.widget.AdapterViews;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.OnItemViewSelectedListener;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class BrandedFragment extends Fragment {
    final AdapterViews.Listeners listeners = new AdapterViews.Listeners();
    private CharSequence title;
    private Integer searchAffordanceColor;
    private View.OnClickListener onSearchClickedListener;
    private TextView titleView;
    private TextView searchOrb;
    private ObjectAdapter adapter;
    private AdapterViews rows;

    public void setTitle(CharSequence title) {
        this.title = title;
        updateTitleBar();
    }

    public void setSearchAffordanceColor(int color) {
        searchAffordanceColor = color;
        updateTitleBar();
    }

    public void setOnSearchClickedListener(View.OnClickListener listener) {
        onSearchClickedListener = listener;
        updateTitleBar();
    }

    /** For the item views the browse, grid, details and search fragments show. */
    public void setOnItemViewClickedListener(OnItemViewClickedListener listener) {
        listeners.clicked = listener;
    }

    public void setOnItemViewSelectedListener(OnItemViewSelectedListener listener) {
        listeners.selected = listener;
    }

    /**
     * Both entrance-transition methods have empty bodies here, so no entrance transition is
     * prepared or started, whereas leanback's fragments use these calls to run their entrance
     * transition.
     */
    public void prepareEntranceTransition() {
    }

    public void startEntranceTransition() {
    }

    /** The title bar: the search orb (shown with a search listener) and the title. */
    View createTitleBar(Context context) {
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        LinearLayout bar = new LinearLayout(context);
        bar.setPadding(pad, pad, pad, pad);
        searchOrb = new TextView(context);
        searchOrb.setText("Search");
        searchOrb.setPadding(pad, pad / 2, pad, pad / 2);
        searchOrb.setFocusable(true);
        searchOrb.setFocusableInTouchMode(true);
        bar.addView(searchOrb);
        titleView = new TextView(context);
        titleView.setTextSize(22);
        titleView.setPadding(pad, 0, pad, 0);
        bar.addView(titleView);
        updateTitleBar();
        return bar;
    }

    private void updateTitleBar() {
        if (titleView == null) return;
        titleView.setText(title);
        searchOrb.setVisibility(onSearchClickedListener == null ? View.GONE : View.VISIBLE);
        searchOrb.setOnClickListener(onSearchClickedListener);
        searchOrb.setBackgroundColor(searchAffordanceColor != null ? searchAffordanceColor
                : searchOrb.getResources().getColor(R.color.lb_default_search_color, null));
    }

    /** A vertical list of rows built from the adapter set with showRows. */
    View createRowsView(Context context) {
        ScrollView scroll = new ScrollView(context);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(column);
        rows = new AdapterViews(column, false, listeners);
        rows.setAdapter(adapter);
        return scroll;
    }

    void showRows(ObjectAdapter adapter) {
        this.adapter = adapter;
        if (rows != null) rows.setAdapter(adapter);
    }

    @Override
    public void onDestroyView() {
        if (rows != null) rows.setAdapter(null);
        rows = null;
        titleView = null;
        super.onDestroyView();
    }
}
