// Stand-in for the leanback library (android.support.v17.leanback): a title bar over rows (ListRows,
// each its header over a line of items) from the adapter.
package android.support.v17.leanback.app;

import android.os.Bundle;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class BrowseFragment extends BrandedFragment {
    public static final int HEADERS_ENABLED = 1;
    public static final int HEADERS_HIDDEN = 2;
    public static final int HEADERS_DISABLED = 3;

    private int headersState = HEADERS_ENABLED;
    private Integer brandColor;

    public void setAdapter(ObjectAdapter adapter) {
        showRows(adapter);
    }

    public ObjectAdapter getAdapter() {
        return getRowsAdapter();
    }

    /** Each row shows its header above its items, whatever the state. */
    public void setHeadersState(int headersState) {
        this.headersState = headersState;
    }

    public int getHeadersState() {
        return headersState;
    }

    public void setBrandColor(int color) {
        brandColor = color;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout view = new LinearLayout(inflater.getContext());
        view.setOrientation(LinearLayout.VERTICAL);
        View titleBar = createTitleBar(inflater.getContext());
        if (brandColor != null) titleBar.setBackgroundColor(brandColor);
        view.addView(titleBar);
        view.addView(createRowsView(inflater.getContext()));
        return view;
    }
}
