// Stand-in for the leanback library (android.support.v17.leanback): an item got the focus.
package android.support.v17.leanback.widget;

public interface OnItemViewSelectedListener {
    void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
            RowPresenter.ViewHolder rowViewHolder, Row row);
}
