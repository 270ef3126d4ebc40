/*
 * Draws each Show in a leanback row as an ImageCardView with plain-text title and description and
 * an image loaded by Glide. onCreateViewHolder reads the two background colours and the
 * placeholder from resources, then builds a card whose setSelected override recolours it.
 * onBindViewHolder fills the card and onUnbindViewHolder drops its images. The colour fields are
 * static, so all instances share the values read last.
 */
package com.jalnelin.tv_v2.model.show;

import android.graphics.drawable.Drawable;
import android.support.v17.leanback.widget.ImageCardView;
import android.support.v17.leanback.widget.Presenter;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.jalnelin.tv_v2.R;
import com.jalnelin.tv_v2.util.HtmlUtils;
import com.jalnelin.util.Logger;

public class CardShowPresenter extends Presenter {
    private static int selectedBackgroundColor;
    private static int defaultBackgroundColor;
    private Drawable placeholderDrawable;

    /**
     * Paints both the card and its info_field child so the text area matches the card; relies on
     * colours already loaded by onCreateViewHolder.
     */
    private static void applyCardBackground(ImageCardView cardView, boolean selected) {

        int backgroundColor;

        if ( selected) {
            backgroundColor = selectedBackgroundColor;
        } else {
            backgroundColor = defaultBackgroundColor;
        }

        cardView.setBackgroundColor( backgroundColor );
        View info_view  = cardView.findViewById(R.id.info_field);
        info_view.setBackgroundColor(backgroundColor);

    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        Logger.logVendorVerbose("CardShowPresenter", "onUnbindViewHolder");
        ImageCardView cardView = (ImageCardView) viewHolder.view;
        // Remove references to images so that the garbage collector can free up memory
        cardView.setBadgeImage(null);
        cardView.setMainImage(null);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {

        Show show = (Show) item;
        ImageCardView cardView = (ImageCardView) viewHolder.view;

        Logger.logVendorVerbose("CardShowPresenter", "onBindViewHolder");

        // A show without a card image URL gets empty title and content text and no new image load.
        if (show.getCardImageUrl() != null) {

            // A FeaturedShow uses its featured title and the bundled more drawable instead of the
            // image at its URL.
            boolean is_featured = show instanceof FeaturedShow;
            int moreDrawable = R.drawable.more;

            String title=is_featured ? show.getFeaturedTitle() : show.getTitle();
            String desc=show.getDescription();

            title=HtmlUtils.toPlainText(title);
            desc=HtmlUtils.toPlainText(desc);

            cardView.setTitleText( title );
            cardView.setContentText( desc );

            cardView.setMainImageDimensions(313, 176);

            // centerCrop fills the 313 by 176 image area, and placeholderDrawable appears if
            // loading fails.
            Glide.with(  viewHolder.view.getContext()  )
                    .load( (is_featured ? moreDrawable : show.getCardImageUrl() ) )
                    .centerCrop().error( placeholderDrawable )
                    .into(cardView.getMainImageView());
        } else {
            cardView.setTitleText(null);
            cardView.setContentText(null);
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {

        Logger.logVendorVerbose("CardShowPresenter", "onCreateViewHolder");

        defaultBackgroundColor = parent.getResources().getColor(R.color.default_background);
        selectedBackgroundColor = parent.getResources().getColor(R.color.selected_background);

        placeholderDrawable = parent.getResources().getDrawable( R.drawable.app_icon_your_company );

        // Overriding setSelected recolours the card each time leanback changes its selection.
        ImageCardView cardView = new ImageCardView(parent.getContext()){
            @Override
            public void setSelected(boolean selected) {
                applyCardBackground(this, selected);
                super.setSelected(selected);
            }
        };

        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        // Sets the unselected colour before any selection event arrives.
        applyCardBackground(cardView, false);

        return new ViewHolder(cardView);

    }

}
