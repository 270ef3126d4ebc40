/*
 * A FrameLayout that measures itself as the largest 16:9 box that fits the space its parent
 * offers. It does not measure its children in onMeasure; instead, when a layout pass reports a
 * change, onLayout measures every child to exactly the container's bounds before FrameLayout
 * positions them.
 */
package com.jalnelin.player.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.jalnelin.core.VastLogger;

public final class VtnVideoContainerView extends FrameLayout {

    public VtnVideoContainerView(Context context) {
        super(context);
    }

    public VtnVideoContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VtnVideoContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VtnVideoContainerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        // Children are measured only when changed is true; on an unchanged layout they keep their
        // earlier measurements.
        int count = getChildCount();
        VastLogger.info("WRP_DIMEN","onLayout set: "+count+"x"+changed);
        for (int i = 0; i < count; i++) {
            if(changed) {
                View view = getChildAt(i);
                // Sizes come from the layout bounds, so each child is forced to the full width and
                // height of this container.
                int widthSpec  = MeasureSpec.makeMeasureSpec(right-left, MeasureSpec.EXACTLY);
                int heightSpec = MeasureSpec.makeMeasureSpec(bottom-top, MeasureSpec.EXACTLY);
                measureChild(view, widthSpec, heightSpec);
            }
        }

        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthDesired  = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightDesired = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // EXACTLY takes the offered size, AT_MOST caps it at 100 px, and UNSPECIFIED uses 100 px;
        // AT_MOST 300 therefore yields 100.
        int width = MeasureSpec.EXACTLY == widthMode ? widthDesired :
                                        MeasureSpec.AT_MOST == widthMode ? Math.min(100, widthDesired) : 100;
        int height = MeasureSpec.EXACTLY == heightMode ? heightDesired :
                                        MeasureSpec.AT_MOST == heightMode ? Math.min(100, heightDesired) : 100;

        // calculatedHeight is really the width that height implies at 16:9, and calculatedWidth
        // the height that width implies; the casts truncate.
        int calculatedHeight = (int)(height*16.0/9.0);
        int calculatedWidth = (int)(width*9.0/16.0);
        VastLogger.info("WRP_DIMEN","wrapper: "+width+"x"+height+", "+calculatedHeight+"x"+calculatedWidth);

        //fit a 16:9 box inside the available space
        int measuredWidth = Math.min(calculatedHeight, width);
        int measuredHeight = Math.min(calculatedWidth, height);

        VastLogger.info("WRP_DIMEN","wrapper set: "+measuredWidth+"x"+measuredHeight);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

}
