/*
 * Shows a loading page, refreshes the signed-in user, then fetches details for the item in the
 * intent's "Movie" extra and switches to the details layout once they arrive. Failures, missing
 * response bodies and lack of network all go to waitForVideoData, which retries on a handler after
 * a growing delay. getVideoDetails returns null until a response has been parsed.
 */
package com.jalnelin.tv_v2.model.videopage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.InflateException;

import com.jalnelin.video.meta.VideoInfo;
import com.jalnelin.request.VideoDetailRequest;
import com.jalnelin.tv_v2.R;
import com.jalnelin.tv_v2.model.auth.user.AuthUser;
import com.jalnelin.tv_v2.model.catalog.CatalogItem;
import com.jalnelin.util.Logger;
import com.jalnelin.util.NetUtils;

import org.json.JSONObject;

public abstract class VideoLoaderActivity extends Activity {
  private VideoInfo videoDetails = null;
  private CatalogItem movie = null;

  private Context context = null;
  private Handler handler = new Handler();
  /**
   * Grows with each retry (5, 7, 9, 12, 16, then capped at 20); only its clamped value is used as
   * the delay.
   */
  private int retryDelaySeconds = 5;

  public static Intent createIntent(Context context) {
    Intent intent = new Intent();
    intent.setPackage(context.getPackageName());
    intent.setClassName(
        context.getPackageName(),
        context.getPackageName()
            + "."
            + context.getString(R.string.vtn_details_activity_name));

    return intent;
  }

  private void waitForVideoData() {

    // A destroyed activity (context cleared in onDestroy) schedules no more retries.
    if (context == null) {
      return;
    }
    // Clearing pending callbacks keeps at most one retry queued.
    handler.removeCallbacksAndMessages(null);
    handler.postDelayed(
        new Runnable() {
          @Override
          public void run() {
            if (NetUtils.isNetworkAvailable(context)) {
              loadVideoDetails();
            } else {
              waitForVideoData();
            }
          }
        },
        Math.max(
            10, Math.min(20, retryDelaySeconds)) * 1000);

    // The delay is clamped to 10 to 20 seconds. As the value goes 5, 7, 9, 12, 16, 20, the waits
    // are 10, 10, 10, 12, 16, then 20 seconds each time. The int cast truncates, so 7.25 becomes
    // 7.
    retryDelaySeconds =
        (int) Math.min(
            20, ((retryDelaySeconds * 1.25) + 1));
    Logger.logPoll("waitForVideoData: " + retryDelaySeconds);
  }

  private void loadVideoDetails() {

    if (!NetUtils.isNetworkAvailable(context)) {
      waitForVideoData();
      return;
    }

    new VideoDetailRequest(VideoLoaderActivity.this) {

      @Override
      protected void onFailure() {
        waitForVideoData();
      }

      @Override
      protected void onResponse(JSONObject jsonResponse) {

        // A null response, or one without a "response" object, counts as a failure and is retried.
        JSONObject jsonBody =
            (jsonResponse != null)
                ? jsonResponse.optJSONObject("response")
                : null;

        if (jsonBody != null) {
          JSONObject jsonDetails =
              jsonBody.optJSONObject("video_details");
          videoDetails =
              new VideoInfo(jsonDetails);
          showDetailsLayout();
        } else {
          waitForVideoData();
        }
      }
    }.setVideoKey(movie.getVideoKey())
        .load();
  }

  private void showDetailsLayout() {

    // No layout is set once onDestroy has cleared the context.
    if (context == null) {
      return;
    }

    try {
      setContentView(R.layout.activity_details);
    } catch (InflateException | NullPointerException e) {
      // Inflation errors are ignored.
    }
  }

  public VideoInfo getVideoDetails() {
    return videoDetails;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // context also serves as an alive flag: onDestroy clears it, and waitForVideoData and
    // showDetailsLayout check it.
    context = VideoLoaderActivity.this;

    setContentView(R.layout.loader_page);

    AuthUser auth = new AuthUser(this);
    auth.refresh();

    movie =
        (CatalogItem) getIntent()
            .getSerializableExtra("Movie");
    // loadVideoDetails reads the video key of this item.
    loadVideoDetails();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Clearing the context stops further retries, and removing callbacks drops the one already
    // queued.
    context = null;
    handler.removeCallbacksAndMessages(null);
  }
}
