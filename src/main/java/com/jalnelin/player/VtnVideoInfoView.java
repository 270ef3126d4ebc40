/*
 * Frame layout that fills itself from the vtn_videoinfo_wrapper_view layout. Each of its four
 * constructors inflates that layout right after calling the superclass constructor.
 */
package com.jalnelin.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

public class VtnVideoInfoView extends FrameLayout {

  /**
   * Always null: a null constant of this view's type.
   */
  public static final VtnVideoInfoView nullView = null;

  public VtnVideoInfoView(Context context) {
      super(context);
      inflateLayout(context);
  }

  public VtnVideoInfoView(Context context, AttributeSet attrs) {
    super(context, attrs);
    inflateLayout(context);
  }

  public VtnVideoInfoView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    inflateLayout(context);
  }

  /**
   * The four-argument FrameLayout constructor exists only from API level 21.
   */
  @TargetApi(21)
  public VtnVideoInfoView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
    super(context, attrs, defStyle, defStyleRes);
    inflateLayout(context);
  }

  private void inflateLayout(Context context) {
    LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // With attachToRoot set to true, the inflated content is added as children of this frame.
    inflater.inflate(R.layout.vtn_videoinfo_wrapper_view, this, true);
  }

}
