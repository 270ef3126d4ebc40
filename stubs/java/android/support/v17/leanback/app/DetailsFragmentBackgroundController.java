// Stand-in for the leanback library (android.support.v17.leanback): the cover image behind a details
// page; this stand-in does no parallax.
package android.support.v17.leanback.app;

import android.graphics.Bitmap;

public class DetailsFragmentBackgroundController {
    private final DetailsFragment fragment;

    public DetailsFragmentBackgroundController(DetailsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Empty in this stub; leanback sets up a parallax cover.
     */
    public void enableParallax() {
    }

    public void setCoverBitmap(Bitmap bitmap) {
        fragment.setCover(bitmap);
    }
}
