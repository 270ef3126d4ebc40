/*
 * Shows a loading spinner in the main browse container, then after a fixed delay removes it and
 * fills in an error screen with a dismiss button. onCreate sets the layout and calls
 * showLoadingThenError, which stacks both fragments in one container and schedules the swap on a
 * Handler. onDestroy clears that same handler, so a pending swap never runs against a finished
 * activity.
 */
package com.jalnelin.tv_v2;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/*
 * Simple class demonstrating how to show loading progress indicator then error fragment.
 */
public abstract class BrowseErrorBase extends Activity {
    private ErrorFragment errorFragment;
    private ProgressFragment progressFragment;
    private Handler handler = new Handler();

    /**
     * Fixed at 3000 ms: the spinner stays up this long before the error content appears.
     */
    private static int errorDelayMillis = 3000;
    private static int progressWidth = 100;
    private static int progressHeight = 100;

    /**
     * The target class is the package name, a dot and a string resource, so with package a.b and
     * resource X the intent names a.b.X.
     */
    public static Intent createIntent(Context context){
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        String className = context.getPackageName() + "." + context.getString(R.string.vtn_browse_error_activity_name);
        intent.setClassName(context.getPackageName(), className);
        return intent;
    }

    private void showLoadingThenError() {
        errorFragment = new ErrorFragment();
        getFragmentManager().beginTransaction().add(R.id.main_browse_fragment, errorFragment).commit();
        // Added after the error fragment so the spinner sits on top of it in the same container
        // until setupErrorScreen fills in the image, message and button.
        progressFragment = new ProgressFragment();
        getFragmentManager().beginTransaction().add(R.id.main_browse_fragment, progressFragment).commit();
        // The handler is created with the activity on the main thread, so this step runs there
        // after 3000 ms, unless the activity is destroyed first. The activity may be stopped, its
        // state saved, by then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A plain commit would throw if state was already saved by this point; this form
                // lets the removal go through anyway.
                getFragmentManager().beginTransaction().remove(progressFragment).commitAllowingStateLoss();
                errorFragment.setupErrorScreen();
            }
        }, errorDelayMillis);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        showLoadingThenError();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null drops every pending runnable, so the delayed swap cannot touch fragments of
        // a destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }

    public static class ProgressFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ProgressBar progressBar = new ProgressBar(container.getContext());
            // The 100 by 100 pixel centred size applies only in a FrameLayout; in any other
            // container the bar keeps its default layout params.
            if (container instanceof FrameLayout) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        progressWidth, progressHeight, Gravity.CENTER);
                progressBar.setLayoutParams(layoutParams);
            }
            return progressBar;
        }
    }
}
