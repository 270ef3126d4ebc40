// Stand-in for the leanback library (android.support.v17.leanback): the details page's top row.
package android.support.v17.leanback.widget;

import android.graphics.drawable.Drawable;

public class DetailsOverviewRow extends Row {
    private final Object item;
    private Drawable imageDrawable;
    private ObjectAdapter actionsAdapter = new ArrayObjectAdapter();

    public DetailsOverviewRow(Object item) {
        this.item = item;
    }

    public final Object getItem() {
        return item;
    }

    public final Drawable getImageDrawable() {
        return imageDrawable;
    }

    public final void setImageDrawable(Drawable drawable) {
        // The library notifies the row's listeners here so a shown row redraws; this stub does
        // not.
        imageDrawable = drawable;
    }

    public final ObjectAdapter getActionsAdapter() {
        return actionsAdapter;
    }

    public final void setActionsAdapter(ObjectAdapter adapter) {
        actionsAdapter = adapter;
    }
}
