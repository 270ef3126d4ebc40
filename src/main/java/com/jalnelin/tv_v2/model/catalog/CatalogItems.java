/*
 * Builds CatalogItem objects from VideoInfo metadata, each with a fresh id. It also keeps two
 * static, app-wide lists named featured and recent, which buildItem does not fill.
 */
package com.jalnelin.tv_v2.model.catalog;

import com.jalnelin.video.meta.VideoInfo;

import java.util.ArrayList;
import java.util.List;

public final class CatalogItems {

    public static List<CatalogItem> featured = new ArrayList<CatalogItem>();
    public static List<CatalogItem> recent = new ArrayList<CatalogItem>();

    public static CatalogItem buildItem(VideoInfo videoInfo) {
        return createItem(videoInfo.getCategory(),
                videoInfo.getVideoName(),
                videoInfo.getDescription(),
                videoInfo.getShowName(),
                videoInfo.getVideoKey(),
                videoInfo.getPosterThumbUrl(),
                videoInfo.getBigThumbUrl());

    }

    /**
     * imageUrl becomes the poster thumbnail and bgImageUrl the big thumbnail; buildItem passes its
     * arguments in exactly this order.
     */
    private static CatalogItem createItem(String category, String title, String description, String showName, String videoKey, String imageUrl, String bgImageUrl) {
        CatalogItem item = new CatalogItem();
        // Each item takes the next id from CatalogItem and is then registered there.
        item.setId(CatalogItem.nextId());
        CatalogItem.registerItem();
        item.setVideoName(title);
        item.setDescription(description);
        item.setShowName(showName);
        item.setCategory(category);
        item.setPosterThumbUrl(imageUrl);
        item.setBigThumbUrl(bgImageUrl);
        item.setVideoKey(videoKey);
        return item;
    }

}
