// Stand-in for the leanback library (android.support.v17.leanback), its own helper: keeps a
// ViewGroup's children built by the presenters from an ObjectAdapter, rebuilt on each change
// (keeping the focus in place), and for items makes them focusable and reports clicks and focus.
package android.support.v17.leanback.widget;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class AdapterViews extends ObjectAdapter.DataObserver {
    /** The item listeners of a fragment, shared with the rows it shows. */
    public static class Listeners {
        public OnItemViewClickedListener clicked;
        public OnItemViewSelectedListener selected;
    }

    private final ViewGroup group;
    private final boolean items;
    private final List<Presenter.ViewHolder> holders = new ArrayList<>();
    private final List<Presenter> presenters = new ArrayList<>();
    private ObjectAdapter adapter;
    Listeners listeners;
    RowPresenter.ViewHolder rowViewHolder;
    Row row;

    /** items: the children are items (focusable, clicked, selected), not rows. */
    public AdapterViews(ViewGroup group, boolean items, Listeners listeners) {
        this.group = group;
        this.items = items;
        this.listeners = listeners;
    }

    public void setAdapter(ObjectAdapter newAdapter) {
        if (adapter != null) adapter.unregisterObserver(this);
        adapter = newAdapter;
        if (adapter != null) adapter.registerObserver(this);
        onChanged();
    }

    @Override
    public void onChanged() {
        List<Integer> path = new ArrayList<>();
        View focused = group.findFocus();
        for (View v = focused; v != null && v != group; v = (View) v.getParent()) {
            path.add(0, ((ViewGroup) v.getParent()).indexOfChild(v));
        }
        for (int i = 0; i < holders.size(); i++) presenters.get(i).onUnbindViewHolder(holders.get(i));
        holders.clear();
        presenters.clear();
        group.removeAllViews();
        for (int i = 0; adapter != null && i < adapter.size(); i++) {
            Object item = adapter.get(i);
            Presenter presenter = adapter.getPresenter(item);
            Presenter.ViewHolder holder = presenter.onCreateViewHolder(group);
            if (holder instanceof RowPresenter.ViewHolder) ((RowPresenter.ViewHolder) holder).listeners = listeners;
            presenter.onBindViewHolder(holder, item);
            if (items) wire(holder, item);
            holders.add(holder);
            presenters.add(presenter);
            group.addView(holder.view);
        }
        if (focused != null) {
            View v = group;
            for (int index : path) {
                if (!(v instanceof ViewGroup) || index >= ((ViewGroup) v).getChildCount()) break;
                v = ((ViewGroup) v).getChildAt(index);
            }
            v.requestFocus();
        }
        group.post(new Runnable() {
            @Override
            public void run() {
                // As the library does: the first item takes the focus when the screen has none.
                if (group.isAttachedToWindow() && group.getRootView().findFocus() == null) group.requestFocus();
            }
        });
    }

    private void wire(final Presenter.ViewHolder holder, final Object item) {
        holder.view.setFocusable(true);
        holder.view.setFocusableInTouchMode(true);
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listeners != null && listeners.clicked != null) {
                    listeners.clicked.onItemClicked(holder, item, rowViewHolder, row);
                }
            }
        });
        holder.view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                v.setSelected(hasFocus);
                if (hasFocus && listeners != null && listeners.selected != null) {
                    listeners.selected.onItemSelected(holder, item, rowViewHolder, row);
                }
            }
        });
    }
}
