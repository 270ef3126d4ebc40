// Stand-in for the leanback library (android.support.v17.leanback): an ObjectAdapter over a list.
package android.support.v17.leanback.widget;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ArrayObjectAdapter extends ObjectAdapter {
    private final List<Object> items = new ArrayList<>();

    public ArrayObjectAdapter() {
    }

    public ArrayObjectAdapter(PresenterSelector presenterSelector) {
        super(presenterSelector);
    }

    public ArrayObjectAdapter(Presenter presenter) {
        super(presenter);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public Object get(int index) {
        return items.get(index);
    }

    public void add(Object item) {
        add(items.size(), item);
    }

    public void add(int index, Object item) {
        items.add(index, item);
        // This method and the others report a full notifyChanged, where the library reports just
        // the inserted or removed range.
        notifyChanged();
    }

    public void addAll(int index, Collection<?> newItems) {
        items.addAll(index, newItems);
        notifyChanged();
    }

    public void clear() {
        items.clear();
        notifyChanged();
    }

    public void notifyArrayItemRangeChanged(int positionStart, int itemCount) {
        notifyItemRangeChanged(positionStart, itemCount);
    }
}
