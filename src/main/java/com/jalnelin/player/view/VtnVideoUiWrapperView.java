/*
 * Inflates vtn_videoui_view into itself and binds five control views (cast, play, pause,
 * fullscreen and exit fullscreen) to the icon font and their icon text. Each view that resolves to
 * a TextView is added to uiViews. After each global layout pass, every collected view's text size
 * is set in pixels to the shorter of its width and height.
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

public final class VtnVideoUiWrapperView extends FrameLayout {

    /**
     * Filled by bindIcon in initialize and read by the layout listener; it holds at most the five
     * bound views.
     */
    List<TextView> uiViews = new ArrayList<TextView>();

    public VtnVideoUiWrapperView(Context context) {
        super(context);
        initialize(context);
    }

    public VtnVideoUiWrapperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public VtnVideoUiWrapperView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VtnVideoUiWrapperView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    private void initialize(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.vtn_videoui_view, this, true);

        // One Typeface is created here and shared by every bound view in this wrapper.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), Icon.getFontPath());

        bindIcon(tf, R.id.vtn_btn_cast, Icon.TVCAST, 1.0f);
        bindIcon(tf, R.id.vtn_btn_play, Icon.CENTERPLAY, 1.0f);
        bindIcon(tf, R.id.vtn_btn_pause, Icon.PAUSE, 1.0f);
        bindIcon(tf, R.id.vtn_btn_go_fullscreen, Icon.FULLSCREEN, 1.0f);
        bindIcon(tf, R.id.vtn_btn_exit_fullscreen, Icon.EXITFULLSCREEN, 1.0f);

        // Sizes are known only after layout, so the resizing waits for the global layout callback
        // instead of running in initialize.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                VastLogger.info("JalnelinIcons", "========UI STARTED======");
                for(TextView uiView: uiViews) {
                    int w=uiView.getWidth();
                    int h=uiView.getHeight();
                    // For example, a 96x72 play button gets 72 px text; a view not yet laid out
                    // reports 0 and gets size 0.
                    uiView.setTextSize(TypedValue.COMPLEX_UNIT_PX,1.0f*Math.min(w,h));
                    VastLogger.info("JalnelinIcons: "+uiView.getTag(),"WxH: "+w+"x"+h);
                }
                VastLogger.info("JalnelinIcons", "========UI ENDED======");
            }
        });
    }

    /**
     * A null lookup or a ClassCastException from a non-TextView both leave textView null, so that
     * control keeps its default font and text and is not resized.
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
        // Only views that reach this line are resized by the layout listener.
        uiViews.add(textView);
    }
}
