// Stand-in for the leanback library (android.support.v17.leanback): a title bar over a grid of the
// adapter's items, as many columns as the grid presenter says.
package android.support.v17.leanback.app;

import android.os.Bundle;
import android.support.v17.leanback.widget.AdapterViews;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.support.v17.leanback.widget.VerticalGridPresenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class VerticalGridFragment extends BrandedFragment {
    private VerticalGridPresenter gridPresenter = new VerticalGridPresenter();
    private ObjectAdapter adapter;
    private AdapterViews grid;

    /**
     * Null is stored here without a check; the library throws IllegalArgumentException for a null
     * grid presenter.
     */
    public void setGridPresenter(VerticalGridPresenter gridPresenter) {
        this.gridPresenter = gridPresenter;
    }

    public void setAdapter(ObjectAdapter adapter) {
        this.adapter = adapter;
        if (grid != null) grid.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout view = new LinearLayout(inflater.getContext());
        view.setOrientation(LinearLayout.VERTICAL);
        view.addView(createTitleBar(inflater.getContext()));
        ScrollView scroll = new ScrollView(inflater.getContext());
        scroll.setFocusable(false);
        GridLayout gridView = new GridLayout(inflater.getContext());
        gridView.setColumnCount(gridPresenter.getNumberOfColumns());
        scroll.addView(gridView);
        view.addView(scroll);
        grid = new AdapterViews(gridView, true, listeners);
        grid.setAdapter(adapter);
        return view;
    }

    @Override
    public void onDestroyView() {
        grid.setAdapter(null);
        super.onDestroyView();
    }
}
