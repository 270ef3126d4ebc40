/*
 * Inflates vtn_videoinfo_view into itself and gives the fullscreen and exit-fullscreen TextViews
 * the icon font, the icon's text and single-line mode. It collects those views in infoViews. A
 * global layout listener then sizes the text of each collected view to the smaller of its width
 * and height after every layout pass.
 */
package com.jalnelin.player.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalnelin.core.VastLogger;
import com.jalnelin.player.R;
import com.jalnelin.player.controls.Icon;

import java.util.ArrayList;
import java.util.List;

public final class VtnVideoInfoWrapperView extends FrameLayout {

    /**
     * Holds only the views bindIcon found as TextViews; the layout listener resizes exactly these.
     */
    List<TextView> infoViews = new ArrayList<TextView>();

    public VtnVideoInfoWrapperView(Context context) {
        super(context);
        initialize(context);
    }

    public VtnVideoInfoWrapperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public VtnVideoInfoWrapperView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VtnVideoInfoWrapperView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    private void initialize(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.vtn_videoinfo_view, this, true);

        Typeface tf = Typeface.createFromAsset(context.getAssets(), Icon.getFontPath());

        bindIcon(tf, R.id.vtn_btn_go_fullscreen, Icon.FULLSCREEN, 1.0f);
        bindIcon(tf, R.id.vtn_btn_exit_fullscreen, Icon.EXITFULLSCREEN, 1.0f);

        // The listener is on the tree's observer, so it runs on layout passes anywhere in the
        // window, not only when this view changes.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                VastLogger.info("JalnelinIcons", "========INFO STARTED======");
                for(TextView infoView: infoViews) {
                    int w=infoView.getWidth();
                    int h=infoView.getHeight();
                    // Pixel size equal to the shorter side: a 64x48 button gets 48 px text.
                    infoView.setTextSize(TypedValue.COMPLEX_UNIT_PX,1.0f*Math.min(w,h));
                    VastLogger.info("JalnelinIcons: "+infoView.getTag(),"WxH: "+w+"x"+h);
                }
                VastLogger.info("JalnelinIcons", "========INFO ENDED======");
            }
        });
    }

    /**
     * An id missing from the inflated layout gives null, and a view that is not a TextView throws
     * ClassCastException, which is caught; either way that icon is skipped and never resized.
     */
    private void bindIcon(Typeface tf, int resId, Icon icon, float fontSizePercent) {
        TextView textView = null;
        try {
            textView = (TextView) this.findViewById(resId);
        } catch (ClassCastException e) {
            textView = null;
        }

        if (textView == null)
            return;

        textView.setTypeface(tf);
        textView.setText(icon.toString());
        textView.setSingleLine();
        // Only views added here are picked up by the resize listener.
        infoViews.add(textView);
    }
}
