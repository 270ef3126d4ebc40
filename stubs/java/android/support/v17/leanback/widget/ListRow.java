// Stand-in for the leanback library (android.support.v17.leanback): a row of items from an adapter.
package android.support.v17.leanback.widget;

public class ListRow extends Row {
    private final ObjectAdapter adapter;

    public ListRow(HeaderItem header, ObjectAdapter adapter) {
        super(header);
        this.adapter = adapter;
    }

    public final ObjectAdapter getAdapter() {
        return adapter;
    }
}
