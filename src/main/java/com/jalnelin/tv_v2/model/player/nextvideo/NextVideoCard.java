/*
 * Overlay card that shows the next video on views already in the activity layout and counts down
 * toward playing it; subclasses decide what finishing and closing mean. show fills the poster and
 * title, makes the container visible and starts a Handler ticker that advances the progress bar
 * every 100 ms and calls onCountdownFinished at 100. Tapping the loader skips the wait, the close
 * button cancels and hides, and dismiss stops and hides without a callback. A static set shared by
 * all instances records video keys already marked as shown.
 */
package com.jalnelin.tv_v2.model.player.nextvideo;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.jalnelin.tv_v2.R;
import com.jalnelin.tv_v2.model.catalog.CatalogItem;
import com.jalnelin.util.Logger;
import com.jalnelin.util.NetUtils;
import com.jalnelin.core.net.VolleyManager;

import java.util.HashSet;

public abstract class NextVideoCard {

    private Activity activity;

    private View container;
    private NetworkImageView poster;
    private TextView title;
    private View loaderHolder;
    private ProgressBar progressBar;
    private View closeButton;

    /**
     * Created lazily and shared by all cards; nothing shown here removes entries.
     */
    private static HashSet<String> shownVideos;

    private Handler handler = new Handler();
    private float step;
    private float progress = 0f;

    /**
     * The layout must contain every id looked up here; a missing progress bar throws at
     * setProgress below.
     */
    public NextVideoCard(Activity activity) {
        this.activity = activity;

        container = activity.findViewById(R.id.play_next_video_hld);
        poster = (NetworkImageView) activity.findViewById(R.id.next_video_poster);

        title = (TextView) activity.findViewById(R.id.next_video_title);

        loaderHolder  = activity.findViewById(R.id.next_video_loader_hld);
        progressBar = (ProgressBar) activity.findViewById(R.id.next_video_loader);

        progressBar.setProgress(0);


        closeButton = activity.findViewById(R.id.next_video_close);
    }

    /**
     * Creates the set on first use, so an unseen key returns false rather than throwing.
     */
    public static boolean isShown(String video) {
        if (shownVideos == null) shownVideos = new HashSet<>();
        return shownVideos.contains(video);
    }

    public static void markShown(String video) {
        // Duplicate keys are ignored.
        if (isShown(video)) return;
        if (shownVideos == null) shownVideos = new HashSet<>();
        shownVideos.add(video);
    }

    private void cancelTicker() { handler.removeCallbacksAndMessages(null); }

    private void startTicker(){
        progress = 0;
        // min(200, 50) is 50 and max(0.5, 50) is 50, so step is 100 / 50 = 2: fifty ticks of 100
        // ms, about five seconds to reach 100.
        step = 100.0F / Math.max(0.5F, Math.min(200F, 50F));
        Logger.logTrace("ticker started: "+progress+", step: "+step);

        // Clears pending ticks so a repeated show restarts the countdown instead of running two
        // tickers.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                progress += Math.max(0.5F, step);
                Logger.logMessage("mCurrentProgress: " + progress);
                progressBar.setProgress((int) progress);

                // Leaves at most one tick queued before rescheduling or finishing.
                handler.removeCallbacksAndMessages(null);

                // Once progress reaches 100 no tick is rescheduled, so onCountdownFinished runs
                // once per countdown.
                if (progress >= 100F) {
                    Logger.logTrace("ticker completed: " + progress);
                    onCountdownFinished();
                }else{
                    handler.postDelayed(this, 100);
                }
            }
        }, 100);
    }

    public NextVideoCard show(CatalogItem next) {

        // A null next item hides the card and starts no ticker.
        if(next == null) {
            hide();
            return this;
        }

        progressBar.setProgress(0);

        ImageLoader imageLoader = VolleyManager.getInstance(activity).getImageLoader();
        poster.setImageUrl(next.getPosterUrl(), imageLoader);
        container.setVisibility(View.VISIBLE);

        // The title is stripped of HTML before display.
        title.setText(NetUtils.stripHtml(next.getTitle()));

        loaderHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the loader skips the remaining countdown.
                cancelTicker();
                onCountdownFinished();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ticker is cancelled first so the countdown cannot finish after the card is
                // closed.
                cancelTicker();
                hide();
                onClose();
            }
        });

        startTicker();
        return this;
    }

    protected abstract void onCountdownFinished();
    protected abstract void onClose();

    public void hide() { container.setVisibility(View.GONE); }


    /**
     * Unlike the close button, this does not call onClose.
     */
    public void dismiss() {
        cancelTicker();
        hide();
    }


}
