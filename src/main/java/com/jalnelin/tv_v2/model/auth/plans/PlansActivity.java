/*
 * Hosts the plans screen and, from creation, polls the user's session on a growing delay. It
 * finishes with RESULT_OK once the refreshed profile marks the user premium. A chosen plan swaps
 * the plans fragment for a purchase callout on the back stack.
 */
package com.jalnelin.tv_v2.model.auth.plans;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.jalnelin.user.session.UserSession;
import com.jalnelin.tv_v2.R;
import com.jalnelin.util.Logger;

public class PlansActivity extends Activity {

    private Handler  handler;
    /**
     * Step in seconds, raised by each check up to 20; the wait uses it clamped to 10..20.
     */
    private int      checkIntervalSeconds = 5;

    public static Intent createIntent(Context context) {
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setClassName(context.getPackageName(),
                context.getPackageName()+"."+context.getString(R.string.vtn_plans_activity_name));
        return intent;
    }

    public PlansActivity() {
        this.handler = new Handler();
    }

    private void scheduleUserStatusCheck() {
        handler.removeCallbacksAndMessages(null);
        // Waits by step: 5, 7 and 9 all give 10 s, then 12 s, 16 s and 20 s, and 20 s from then
        // on.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkUserStatus();
            }
        }, Math.max(10, Math.min(20, checkIntervalSeconds)) * 1000);
    }

    private void checkUserStatus() {
        checkIntervalSeconds = (int)(Math.min(20, checkIntervalSeconds*1.25 + 1 ));
        Logger.logMessage("checkForUserStatus: "+ checkIntervalSeconds);
        UserSession session = new UserSession(this);
        // Premium status is read only after the refresh callback runs, on the same session object.
        session.refreshProfile(new Runnable() {
            @Override
            public void run() {
                if(session.isPremiumUser()) {
                    PlansActivity.this.setResult(Activity.RESULT_OK);
                    PlansActivity.this.finish();
                }
            }
        });

        // The next check is scheduled right after the refresh starts, without waiting for its
        // callback, so polling runs until the activity finishes or is destroyed.
        scheduleUserStatusCheck();

    }

    public void onPlanDialogClosed() {
    }

    public void showPurchaseCallout(Plan plan) {
        PurchasePlanCalloutFragment calloutFragment = new PurchasePlanCalloutFragment();
        // Added to the back stack so Back or the callout's button returns to the plans list.
        getFragmentManager().beginTransaction().replace(R.id.plans_fragment, calloutFragment).addToBackStack(null).commit();
    }

    public void onPlanDialogDestroyed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plans);

        scheduleUserStatusCheck();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }
}
