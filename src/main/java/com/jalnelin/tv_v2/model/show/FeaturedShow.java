/*
 * Show subtype that CardShowPresenter draws with featured title and more image.
 */
package com.jalnelin.tv_v2.model.show;

public class FeaturedShow extends Show {

}
