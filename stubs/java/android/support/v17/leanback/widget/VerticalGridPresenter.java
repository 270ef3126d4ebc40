// Stand-in for the leanback library (android.support.v17.leanback): the shape of a
// VerticalGridFragment's grid (its number of columns).
package android.support.v17.leanback.widget;

public class VerticalGridPresenter {
    private int numberOfColumns = 1;

    public VerticalGridPresenter() {
    }

    /**
     * Ignores the focus zoom factor, which the library applies to focused items.
     */
    public VerticalGridPresenter(int focusZoomFactor) {
    }

    public void setNumberOfColumns(int numberOfColumns) {
        this.numberOfColumns = numberOfColumns;
    }

    public int getNumberOfColumns() {
        return numberOfColumns;
    }
}
