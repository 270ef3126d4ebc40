// Stand-in for the leanback library (android.support.v17.leanback): a row with an optional header.
package android.support.v17.leanback.widget;

public class Row {
    private HeaderItem headerItem;

    public Row() {
    }

    public Row(HeaderItem headerItem) {
        this.headerItem = headerItem;
    }

    public final HeaderItem getHeaderItem() {
        return headerItem;
    }
}
