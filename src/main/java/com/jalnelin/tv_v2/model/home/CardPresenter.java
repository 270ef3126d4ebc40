/*
 * Binds a CatalogItem to the ImageCardView that CardShowPresenter creates. It passes the title and
 * subtitle through HtmlUtils.toPlainText, fixes the image at 313 by 176, and has Glide load the
 * card image URL centre-cropped, showing the app icon if the load fails.
 */
package com.jalnelin.tv_v2.model.home;

import android.support.v17.leanback.widget.ImageCardView;

import com.bumptech.glide.Glide;
import com.jalnelin.tv_v2.R;
import com.jalnelin.tv_v2.model.catalog.CatalogItem;
import com.jalnelin.tv_v2.model.show.CardShowPresenter;
import com.jalnelin.tv_v2.util.HtmlUtils;
import com.jalnelin.util.Logger;

/**
 * Card presenter for CatalogItem: the card of CardShowPresenter with the video's title, subtitle
 * and card image.
 */
public class CardPresenter extends CardShowPresenter {

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // The cast throws ClassCastException for any other item type, so the rows using this
        // presenter must hold only CatalogItem.
        CatalogItem movie = (CatalogItem) item;
        ImageCardView cardView = (ImageCardView) viewHolder.view;
        Logger.logVendorVerbose("CardPresenter", "onBindViewHolder");
        cardView.setTitleText(HtmlUtils.toPlainText(movie.getTitle()));
        cardView.setContentText(HtmlUtils.toPlainText(movie.getSubtitle()));
        cardView.setMainImageDimensions(313, 176);
        // Glide is tied to the card's context, so the load follows that context's lifecycle.
        Glide.with(viewHolder.view.getContext())
                .load(movie.getCardImageUrl())
                .centerCrop().error(R.drawable.app_icon_your_company)
                .into(cardView.getMainImageView());
    }
}
