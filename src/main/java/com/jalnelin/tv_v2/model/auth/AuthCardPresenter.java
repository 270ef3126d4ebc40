/*
 * Presents AuthRequest items as leanback image cards. The code becomes the title and the URL the
 * content text, and a payload, when present, is loaded by Glide as the main image. Each card takes
 * a default or selected background color, switched whenever its selected state changes.
 */
package com.jalnelin.tv_v2.model.auth;

import android.graphics.drawable.Drawable;
import android.support.v17.leanback.widget.ImageCardView;
import android.support.v17.leanback.widget.Presenter;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.jalnelin.tv_v2.R;
import com.jalnelin.util.Logger;

public class AuthCardPresenter extends Presenter {

    private static int CARD_WIDTH = 313;
    private static int CARD_HEIGHT = 176;

    /**
     * Static, so every instance shares the colors read by the most recent onCreateViewHolder.
     */
    private static int defaultColor;
    private static int selectedColor;

    private Drawable icon;

    /**
     * Paints both the card and its info_field so the text area matches the card body.
     */
    private static void applySelectionColor(ImageCardView card, boolean selected) {
        int color = selected ? selectedColor : defaultColor;

        card.setBackgroundColor(color);
        card.findViewById(R.id.info_field).setBackgroundColor(color);
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        Logger.logVendorVerbose("CardAuthPresenter", "onUnbindViewHolder");
        ImageCardView cardView = (ImageCardView) viewHolder.view;
        // Clearing both images keeps a recycled card from showing the previous item's picture.
        cardView.setBadgeImage(null);
        cardView.setMainImage(null);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {

        // Any item other than an AuthRequest fails this cast with a ClassCastException.
        AuthRequest authRequest = (AuthRequest) item;
        ImageCardView cardView = (ImageCardView) viewHolder.view;

        Logger.logVendorVerbose("CardAuthPresenter", "onBindViewHolder");

        cardView.setTitleText(authRequest.getCode());
        cardView.setContentText(authRequest.getUrl());

        // Without a payload the card gets no image.
        if (authRequest.getPayload() != null) {

            // Set card size
            cardView.setMainImageDimensions(CARD_WIDTH, CARD_HEIGHT);

            // The image is cropped to fill the card and falls back to icon if loading fails; icon
            // is set in onCreateViewHolder, which runs before any bind.
            Glide
                    .with(viewHolder.view.getContext())
                    .load(authRequest.getPayload())
                    .centerCrop()
                    .error(icon)
                    .into(cardView.getMainImageView());
        }
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {

        Logger.logVendorVerbose("CardAuthPresenter", "onCreateViewHolder");

        defaultColor = parent.getResources().getColor(R.color.default_background);
        selectedColor = parent.getResources().getColor(R.color.selected_background);
        icon = parent.getResources().getDrawable(R.drawable.app_icon_your_company);

        ImageCardView cardView = new ImageCardView(parent.getContext()) {
            @Override
            public void setSelected(boolean selected) {
                // The colors change before the framework's own selection handling runs.
                applySelectionColor(this, selected);
                super.setSelected(selected);
            }
        };

        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        // A new card starts unselected, so it shows the default color.
        applySelectionColor(cardView, false);
        return new Presenter.ViewHolder(cardView);
    }

}
