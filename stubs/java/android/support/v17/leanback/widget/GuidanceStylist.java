// Stand-in for the leanback library (android.support.v17.leanback): a guided step's guidance texts.
package android.support.v17.leanback.widget;

import android.graphics.drawable.Drawable;

public class GuidanceStylist {
    public static class Guidance {
        private final String title;
        private final String description;
        private final String breadcrumb;
        private final Drawable iconDrawable;

        public Guidance(String title, String description, String breadcrumb, Drawable icon) {
            this.title = title;
            this.description = description;
            this.breadcrumb = breadcrumb;
            this.iconDrawable = icon;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getBreadcrumb() {
            return breadcrumb;
        }

        public Drawable getIconDrawable() {
            return iconDrawable;
        }
    }
}
