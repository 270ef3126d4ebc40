package com.jalnelin.tv_v2.model.videopage;

import android.support.v17.leanback.widget.AbstractDetailsDescriptionPresenter;

import com.jalnelin.tv_v2.model.catalog.CatalogItem;
import com.jalnelin.util.NetUtils;

/**
 * Shows title, taxonomy and description converted to plain text. A null item leaves the views
 * unchanged.
 */
public class MovieDetailsPresenter extends AbstractDetailsDescriptionPresenter {
  @Override
  protected void onBindDescription(AbstractDetailsDescriptionPresenter.ViewHolder vh, Object item) {
    CatalogItem movie = (CatalogItem) item;

    if (movie != null) {
      vh.getTitle().setText(NetUtils.stripHtml(movie.getTitle()));
      vh.getSubtitle().setText(NetUtils.stripHtml(movie.getTaxonomy()));
      vh.getBody().setText(NetUtils.stripHtml(movie.getDescription()));
    }
  }
}
