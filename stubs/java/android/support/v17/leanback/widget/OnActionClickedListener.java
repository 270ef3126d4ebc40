// Stand-in for the leanback library (android.support.v17.leanback): a details action was clicked.
package android.support.v17.leanback.widget;

public interface OnActionClickedListener {
    void onActionClicked(Action action);
}
