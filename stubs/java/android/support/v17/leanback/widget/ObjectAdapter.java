// Stand-in for the leanback library (android.support.v17.leanback): items with their presenters,
// telling its observers (the views built from it) when they change.
package android.support.v17.leanback.widget;

import java.util.ArrayList;
import java.util.List;

public abstract class ObjectAdapter {
    public static abstract class DataObserver {
        public void onChanged() {
        }
    }

    private PresenterSelector presenterSelector;
    private final List<DataObserver> observers = new ArrayList<>();

    public ObjectAdapter() {
    }

    public ObjectAdapter(PresenterSelector presenterSelector) {
        this.presenterSelector = presenterSelector;
    }

    public ObjectAdapter(final Presenter presenter) {
        this(new PresenterSelector() {
            @Override
            public Presenter getPresenter(Object item) {
                return presenter;
            }
        });
    }

    public final Presenter getPresenter(Object item) {
        return presenterSelector == null ? null : presenterSelector.getPresenter(item);
    }

    public abstract int size();

    public abstract Object get(int position);

    public final void registerObserver(DataObserver observer) {
        // Null and duplicate observers are simply added here, whereas leanback's adapter throws
        // for them.
        observers.add(observer);
    }

    public final void unregisterObserver(DataObserver observer) {
        observers.remove(observer);
    }

    protected final void notifyChanged() {
        for (DataObserver observer : new ArrayList<>(observers)) observer.onChanged();
    }

    protected final void notifyItemRangeChanged(int positionStart, int itemCount) {
        // The range is ignored and every observer gets onChanged, which is what a leanback
        // DataObserver does by default.
        notifyChanged();
    }
}
