// Stand-in for the leanback library (android.support.v17.leanback): presents a row.
package android.support.v17.leanback.widget;

import android.view.View;

public abstract class RowPresenter extends Presenter {
    public static class ViewHolder extends Presenter.ViewHolder {
        AdapterViews.Listeners listeners;

        public ViewHolder(View view) {
            super(view);
        }
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
    }
}
