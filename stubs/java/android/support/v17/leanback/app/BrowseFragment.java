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
    public void setAdapter(ObjectAdapter adapter) {
        showRows(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout view = new LinearLayout(inflater.getContext());
        view.setOrientation(LinearLayout.VERTICAL);
        view.addView(createTitleBar(inflater.getContext()));
        view.addView(createRowsView(inflater.getContext()));
        return view;
    }
}
