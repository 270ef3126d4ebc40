/*
 * Fills the details description area with the item's title, its taxonomy as subtitle and its
 * description, each converted from HTML to plain text; a null item leaves all three views
 * untouched.
 */
package com.jalnelin.tv_v2.model.videopage;

import android.support.v17.leanback.widget.AbstractDetailsDescriptionPresenter;

import com.jalnelin.tv_v2.model.catalog.CatalogItem;
import com.jalnelin.tv_v2.util.HtmlUtils;

public class MovieDetailsPresenter extends AbstractDetailsDescriptionPresenter {
  @Override
  protected void onBindDescription(AbstractDetailsDescriptionPresenter.ViewHolder vh, Object item) {
    CatalogItem movie = (CatalogItem) item;

    if (movie != null) {
      vh.getTitle().setText(HtmlUtils.toPlainText(movie.getTitle()));
      vh.getSubtitle().setText(HtmlUtils.toPlainText(movie.getTaxonomy()));
      vh.getBody().setText(HtmlUtils.toPlainText(movie.getDescription()));
    }
  }
}
