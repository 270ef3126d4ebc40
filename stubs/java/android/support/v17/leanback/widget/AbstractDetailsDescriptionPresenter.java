// Stand-in for the leanback library (android.support.v17.leanback): the title, subtitle and body of
// a details overview, bound by the app's subclass.
package android.support.v17.leanback.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class AbstractDetailsDescriptionPresenter extends Presenter {
    public static class ViewHolder extends Presenter.ViewHolder {
        private final TextView title;
        private final TextView subtitle;
        private final TextView body;

        public ViewHolder(View view) {
            super(view);
            ViewGroup group = (ViewGroup) view;
            title = (TextView) group.getChildAt(0);
            subtitle = (TextView) group.getChildAt(1);
            body = (TextView) group.getChildAt(2);
        }

        public TextView getTitle() {
            return title;
        }

        public TextView getSubtitle() {
            return subtitle;
        }

        public TextView getBody() {
            return body;
        }
    }

    @Override
    public final Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        Context context = parent.getContext();
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        float[] sizes = {24, 16, 14};
        for (float size : sizes) {
            TextView text = new TextView(context);
            text.setTextSize(size);
            view.addView(text);
        }
        return new ViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        // The library hides an empty title or subtitle after binding; this stub leaves all three
        // text views shown as bound.
        onBindDescription((ViewHolder) viewHolder, item);
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
    }

    protected abstract void onBindDescription(ViewHolder vh, Object item);
}
