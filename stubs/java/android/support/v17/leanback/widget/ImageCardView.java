// Stand-in for the leanback library (android.support.v17.leanback): a card with an image over an
// info field (title, content text, badge).
package android.support.v17.leanback.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v17.leanback.R;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ImageCardView extends LinearLayout {
    private final ImageView mainImage;
    private final ImageView badgeImage;
    private final TextView title;
    private final TextView content;

    public ImageCardView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        mainImage = new ImageView(context);
        mainImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mainImage);
        LinearLayout info = new LinearLayout(context);
        info.setId(R.id.info_field);
        info.setOrientation(VERTICAL);
        int pad = (int) (6 * getResources().getDisplayMetrics().density);
        info.setPadding(pad, pad, pad, pad);
        title = new TextView(context);
        title.setMaxLines(1);
        content = new TextView(context);
        content.setMaxLines(1);
        content.setAlpha(0.7f);
        badgeImage = new ImageView(context);
        info.addView(title);
        info.addView(content);
        info.addView(badgeImage);
        addView(info, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public final ImageView getMainImageView() {
        return mainImage;
    }

    public void setMainImageDimensions(int width, int height) {
        mainImage.setLayoutParams(new LayoutParams(width, height));
        getChildAt(1).setLayoutParams(new LayoutParams(width, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Sets the drawable at once, while leanback's ImageCardView fades the new main image in.
     */
    public void setMainImage(Drawable drawable) {
        mainImage.setImageDrawable(drawable);
    }

    public void setBadgeImage(Drawable drawable) {
        badgeImage.setImageDrawable(drawable);
    }

    public void setTitleText(CharSequence text) {
        title.setText(text);
    }

    public void setContentText(CharSequence text) {
        content.setText(text);
    }
}
