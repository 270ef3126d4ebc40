/*
 * A frame layout that inflates the cast player view and draws its play and pause buttons as icons
 * in the app's icon font. Each button found is kept in iconViews. A global layout listener sizes
 * each one's text, in pixels, to the smaller of its width and height. The listener is added at
 * construction, removed and re-added on attach, and removed on detach, so it runs only while the
 * view is in a window.
 */
package com.jalnelin.player.cast.view;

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

public final class VtnCastPlayerWrapperView extends FrameLayout {
	
	/**
	 * Holds only the buttons that bindIcon found as TextViews; the sizer walks this list.
	 */
	List<TextView> iconViews = new ArrayList<TextView>();
	
	private ViewTreeObserver.OnGlobalLayoutListener iconSizer;

	public VtnCastPlayerWrapperView(Context context) {
		super(context);
		initView(context);
	}
	
	public VtnCastPlayerWrapperView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public VtnCastPlayerWrapperView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public VtnCastPlayerWrapperView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView(context);
	}
	
	/**
	 * Every constructor ends here, so the layout, font and icons are set up however the view is
	 * built. The font is read from the app's assets at Icon's font path.
	 */
	private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.vtn_cast_player_view, this, true);
        
        Typeface iconFont = Typeface.createFromAsset(context.getAssets(), Icon.getFontPath());
        
        bindIcon(iconFont, R.id.vtn_btn_cast_play, Icon.CENTERPLAY, 1.0f);
        bindIcon(iconFont, R.id.vtn_btn_cast_pause, Icon.PAUSE, 1.0f);
        
        // Runs on every layout pass while the view is attached, so icons follow size changes.
        ViewTreeObserver vto = getViewTreeObserver();
        iconSizer = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				VastLogger.logVerboseNamed("CastIcons", "========CAST PROMPT STARTED======");
				for(TextView icon: iconViews) {
					int width = icon.getWidth();
					int height = icon.getHeight();
					// Example: a button 40 px wide and 56 px high gets 40 px text. Before the
					// first layout both sides are 0, so the size is 0.
					icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.min(width, height) * 1.0f);
					VastLogger.logVerboseNamed("CastIcons: " + icon.getTag(), "WxH: " + width + "x" + height);
				}
				VastLogger.logVerboseNamed("CastIcons", "========CAST PROMPT ENDED======");
			}
        };
        vto.addOnGlobalLayoutListener(iconSizer);
	}
	
	/**
	 * The listener sits in the window's observer, which outlives this view, so it leaves with the
	 * view and comes back when the view is attached again. On the first attach it already came with
	 * the view's own observer; removing it first keeps it there once.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		getViewTreeObserver().removeOnGlobalLayoutListener(iconSizer);
		getViewTreeObserver().addOnGlobalLayoutListener(iconSizer);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Removes the sizer so it stops running on layouts of the window this view is leaving.
		getViewTreeObserver().removeOnGlobalLayoutListener(iconSizer);
		super.onDetachedFromWindow();
	}
	
	/**
	 * An id that is absent, or that names a view other than a TextView, is skipped without error.
	 * The text is the Icon's string form, on one line, in the icon font.
	 */
	private void bindIcon(Typeface iconFont, int iconId, Icon icon, float sizeFactor) {
		TextView iconView = null;
		try {
			iconView = (TextView)findViewById(iconId);
		} catch(ClassCastException cce) {}
		if(iconView != null) {
			iconView.setTypeface(iconFont);
			iconView.setText(icon.toString());
			iconView.setSingleLine();		
			iconViews.add(iconView);
		}
	}
}
