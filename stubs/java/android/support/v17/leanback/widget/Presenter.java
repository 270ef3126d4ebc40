// Stand-in for the leanback library (android.support.v17.leanback): makes and binds an item's view.
package android.support.v17.leanback.widget;

import android.view.View;
import android.view.ViewGroup;

public abstract class Presenter {
    public static class ViewHolder {
        public final View view;

        public ViewHolder(View view) {
            this.view = view;
        }
    }

    public abstract ViewHolder onCreateViewHolder(ViewGroup parent);

    public abstract void onBindViewHolder(ViewHolder viewHolder, Object item);

    public abstract void onUnbindViewHolder(ViewHolder viewHolder);
}
