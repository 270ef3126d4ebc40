// Stand-in for the leanback library (android.support.v17.leanback): a ListRow as its header over a
// horizontally scrolling line of its items.
package android.support.v17.leanback.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ListRowPresenter extends RowPresenter {
    public static class ViewHolder extends RowPresenter.ViewHolder {
        final TextView header;
        final AdapterViews items;

        ViewHolder(LinearLayout view, TextView header, LinearLayout itemsView) {
            super(view);
            this.header = header;
            this.items = new AdapterViews(itemsView, true, null);
        }
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        Context context = parent.getContext();
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setPadding(pad, pad, pad, pad);
        TextView header = new TextView(context);
        header.setTextSize(18);
        view.addView(header);
        // Items sit in a plain scrolling LinearLayout rather than the HorizontalGridView that
        // leanback's ListRowPresenter uses.
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        LinearLayout itemsView = new LinearLayout(context);
        itemsView.setOrientation(LinearLayout.HORIZONTAL);
        itemsView.setPadding(0, pad, 0, pad);
        scroll.addView(itemsView);
        view.addView(scroll);
        return new ViewHolder(view, header, itemsView);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        ViewHolder holder = (ViewHolder) viewHolder;
        ListRow row = (ListRow) item;
        holder.header.setText(row.getHeaderItem() == null ? null : row.getHeaderItem().getName());
        holder.items.listeners = holder.listeners;
        holder.items.rowViewHolder = holder;
        holder.items.row = row;
        holder.items.setAdapter(row.getAdapter());
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        ((ViewHolder) viewHolder).items.setAdapter(null);
    }
}
