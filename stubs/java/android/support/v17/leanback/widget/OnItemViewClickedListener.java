// Stand-in for the leanback library (android.support.v17.leanback): an item was clicked.
package android.support.v17.leanback.widget;

public interface OnItemViewClickedListener {
    void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
            RowPresenter.ViewHolder rowViewHolder, Row row);
}
