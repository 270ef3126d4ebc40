// Stand-in for the leanback library (android.support.v17.leanback): names the shared element of the
// details overview; this stand-in runs no transition.
package android.support.v17.leanback.widget;

import android.app.Activity;

public class FullWidthDetailsOverviewSharedElementHelper extends FullWidthDetailsOverviewRowPresenter.Listener {
    private String sharedElementName;

    public void setSharedElementEnterTransition(Activity activity, String sharedElementName) {
        this.sharedElementName = sharedElementName;
    }

    @Override
    public void onBindLogo(FullWidthDetailsOverviewRowPresenter.ViewHolder viewHolder) {
        viewHolder.image.setTransitionName(sharedElementName);
    }
}
