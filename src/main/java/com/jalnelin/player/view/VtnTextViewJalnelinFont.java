/*
 * A single-line TextView that draws in the icon font from Icon.getFontPath. After every global
 * layout pass it sets its text size in pixels to the smaller of its width and height, so a 120x40
 * view gets 40 px text.
 */
package com.jalnelin.player.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.jalnelin.core.VastLogger;
import com.jalnelin.player.controls.Icon;

@SuppressLint("AppCompatCustomView")
public class VtnTextViewJalnelinFont  extends TextView{

    /**
     * Points to this view itself; set in initialize and read inside the layout listener.
     */
    private TextView textView;
    public VtnTextViewJalnelinFont(Context context) {
        super(context);
        initialize(context);
    }

    public VtnTextViewJalnelinFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public VtnTextViewJalnelinFont(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VtnTextViewJalnelinFont(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    private void initialize(Context context) {
        textView = this;
        // Each instance loads its own Typeface from the assets.
        this.setTypeface(Typeface.createFromAsset(context.getAssets(), Icon.getFontPath()));
        this.setSingleLine();
        textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int w=textView.getWidth();
                int h=textView.getHeight();
                // Size is in raw pixels, not sp, so it tracks the view's laid-out bounds directly;
                // a view of width or height 0 gets size 0.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,1.0f*Math.min(w,h));
                VastLogger.info("VtnTextViewJalnelinFont: "+textView.getTag(),"WxH: "+w+"x"+h);
            }
        });

    }
}
