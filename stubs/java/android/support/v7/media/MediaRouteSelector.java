// Stand-in for the support-v7 MediaRouteSelector, which is not served here: the control categories
// a route must support, made by its Builder.
package android.support.v7.media;

import java.util.ArrayList;
import java.util.List;

public final class MediaRouteSelector {
    private final List<String> categories;

    private MediaRouteSelector(List<String> categories) {
        this.categories = categories;
    }

    public static final class Builder {
        private final List<String> categories = new ArrayList<>();

        public Builder addControlCategory(String category) {
            if (!categories.contains(category)) {
                categories.add(category);
            }
            return this;
        }

        public MediaRouteSelector build() {
            return new MediaRouteSelector(new ArrayList<>(categories));
        }
    }
}
