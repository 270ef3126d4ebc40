/*
 * Signs a device in by code. On create it shows the loader page and asks the server for a display
 * code, then shows that code with its text and URL on the auth page. It then polls the code's
 * status on a growing delay until the server reports it connected with a positive user id. At that
 * point it loads that user's profile and saves it through AuthUser, and if the profile is logged
 * in it finishes with RESULT_OK. Polling pauses in onStop and resumes in onRestart once a code is
 * known.
 */
package com.jalnelin.tv_v2.model.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.jalnelin.config.remote.UserProfileLoader;
import com.jalnelin.tv_v2.R;
import com.jalnelin.tv_v2.model.auth.user.AuthUser;
import com.jalnelin.tv_v2.requests.AuthCodeRequest;
import com.jalnelin.tv_v2.requests.AuthCodeStatusRequest;
import com.jalnelin.tv_v2.screens.HomeBase;
import com.jalnelin.util.Logger;

import org.json.JSONObject;

public abstract class AuthActivity extends Activity {

    /**
     * Set to this in onCreate; the profile callback uses it to build the AuthUser.
     */
    private Activity activity;
    private Handler  handler;
    /**
     * Polling step in seconds, raised by each check and capped at 20; the actual wait clamps it to
     * between 5 and 10 seconds.
     */
    private int step_check_seconds=5;
    private String  authCode;

    /**
     * The intent targets this app only, with the concrete class named by the
     * vtn_auth_activity_name string appended to the package name.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setClassName(context.getPackageName(),
                context.getPackageName()+"."+context.getString(R.string.vtn_auth_activity_name));
        return intent;
    }

    public AuthActivity() {
        this.handler = new Handler();
    }

    private void requestAuthCode() {
        new AuthCodeRequest(this) {
            @Override
            protected void onError() {

            }

            @Override
            protected void onSuccess(JSONObject response) {
                AuthActivity.this.showAuthCode(response);
            }

        }.request();
    }

    private void connectUser(int user_id) {

        Logger.logDebug("connectUser : user_id: "+user_id);

        UserProfileLoader userProfileLoader = new UserProfileLoader(this) {

            @Override
            protected void onProfileLoaded(JSONObject response) {

                if(response == null) return;
                JSONObject userProfileResponse = response.optJSONObject("response");

                AuthUser authUser = new AuthUser(AuthActivity.this.activity);
                // Old profile data is cleared first so nothing from a previous user survives the
                // save.
                authUser.clearProfile();
                authUser.saveProfile(userProfileResponse);

                // Polling stopped before connectUser was called (a failed load polls again). If
                // the saved profile is not logged in, the activity stays open with no further
                // checks. With no caller waiting (strict login from the splash), home follows.
                if(authUser.isLoggedIn()) {
                    if(getCallingActivity() == null) startActivity(HomeBase.createHomeIntent(AuthActivity.this));
                    // The result is set before finish so a caller that used startActivityForResult
                    // receives RESULT_OK.
                    AuthActivity.this.setResult(Activity.RESULT_OK);
                    AuthActivity.this.finish();
                }
            }

            @Override
            protected void onProfileError() {
                // The status check finds the code connected again and retries the profile.
                scheduleStatusCheck();
            }
        };

        userProfileLoader.setUserId(String.valueOf(user_id));
        userProfileLoader.load();

    }

    private void showAuthCode(JSONObject response) {

        setContentView(R.layout.vtn_auth_page);

        JSONObject loginResp = response.optJSONObject("response");
        if(loginResp == null) return;

        TextView textView = (TextView) findViewById(R.id.text);
        TextView linkView = (TextView) findViewById(R.id.link);
        TextView codeView = (TextView) findViewById(R.id.code);

        // Kept for later: every status check sends it back via setDisplayCode, and onRestart
        // resumes polling only once it is set.
        authCode = loginResp.optString("display_code");
        textView.setText(loginResp.optString("display_text"));
        codeView.setText(authCode);
        linkView.setText(loginResp.optString("url"));

        // Check for code status after a delay
        scheduleStatusCheck();

    }

    private void scheduleStatusCheck() {
        // A reply that comes after the activity is destroyed schedules no more checks.
        if (isDestroyed()) return;
        // Clearing all pending messages first keeps a single check queued, even when onRestart and
        // a late reply both schedule one.
        handler.removeCallbacksAndMessages(null);
        // The wait is the step clamped to 5..10 seconds: a step of 5 waits 5 s, while a step of 12
        // or 20 waits 10 s.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkCodeStatus();
            }
        }, Math.max(5, Math.min(10, step_check_seconds)) * 1000);
    }

    private void checkCodeStatus() {

        // The step grows before each request: 5 → 7 (from 7.25) → 9 → 12 → 16 → 20, where 21 is
        // capped to 20 and stays there. The waits after the first 5 s are therefore 7 s, 9 s, then
        // 10 s from then on.
        step_check_seconds = (int)(Math.min(20, step_check_seconds*1.25 + 1 ));
        Logger.logMessage("checkForCodeStatus: "+step_check_seconds);

        new AuthCodeStatusRequest(this) {
            @Override
            protected void onError() {
                scheduleStatusCheck();
            }

            @Override
            protected void onSuccess(JSONObject response) {
                if(response != null) {

                    JSONObject statusResp = response.optJSONObject("response");
                    String status = null;
                    int    user_id= 0;

                    Logger.logDebug("GetAuthCodeStatus : ");

                    if(statusResp != null) {
                        status = statusResp.optString("status");
                        // optInt yields 0 when user_id is absent or not a number, and the test
                        // below rejects 0.
                        user_id= statusResp.optInt("user_id");

                        Logger.logDebug("GetAuthCodeStatus : status: "+status);
                        Logger.logDebug("GetAuthCodeStatus : user_id: "+user_id);

                        // Only this case stops polling, because connectUser runs instead of a
                        // reschedule.
                        if("connected".equalsIgnoreCase(status) && user_id > 0) {
                            connectUser(user_id);
                            return;
                        }
                    }
                }
                // A null reply, a missing response object, any other status or a non-positive id
                // all lead here.
                scheduleStatusCheck();
            }

        }.setDisplayCode(authCode).request();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loader_page);
        activity = this;
        requestAuthCode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any queued check so none fires after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pending checks stop once the activity is hidden, and start again in onRestart. A request
        // already in flight can still queue another one.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // authCode is still null while the first code request is pending; its reply starts polling
        // on its own.
        if (authCode != null) scheduleStatusCheck();
    }
}
