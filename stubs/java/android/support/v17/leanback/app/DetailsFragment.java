// Stand-in for the leanback library (android.support.v17.leanback): the rows of a details page (the
// overview row and the others) from the adapter, over the cover image.
package android.support.v17.leanback.app;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DetailsFragment extends BrandedFragment {
    private Bitmap cover;

    public void setAdapter(ObjectAdapter adapter) {
        showRows(adapter);
    }

    void setCover(Bitmap bitmap) {
        cover = bitmap;
        if (getView() != null) getView().setBackground(new BitmapDrawable(getResources(), cover));
    }

    /**
     * This stub has no title bar over the details rows.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createRowsView(inflater.getContext());
        if (cover != null) view.setBackground(new BitmapDrawable(inflater.getContext().getResources(), cover));
        return view;
    }
}
