/*
 * Guided-step screen for the signed-in user: the header shows the user's name and a
 * premium-or-free summary, and the action list is built, then dispatched by action id. Logout (id
 * 1) is always offered and clears the profile before closing the host activity. Buy Premium (id 2)
 * appears only when SVOD is enabled and the user is not premium, and opens the plans screen. Each
 * callback builds its own AuthUser from the host activity rather than sharing one.
 */
package com.jalnelin.tv_v2.model.auth.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v17.leanback.app.GuidedStepFragment;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;

import com.jalnelin.app.cache.AppConfigCache;
import com.jalnelin.tv_v2.model.auth.plans.PlansActivity;
import com.jalnelin.util.Logger;

import java.util.List;

/**
 * A fragment that shows the currently logged in user details and provides an
 * option to logout.
 */
public class ProfileFragment extends GuidedStepFragment {

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        AuthUser user = new AuthUser(getActivity());
        String title = user.getName();
        String description = user.getProfileSummary();
        // The empty string and null fill the breadcrumb and icon slots, so only title and
        // description show.
        return new GuidanceStylist.Guidance(title, description, "", null);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {

        // 1: logout
        if (action.getId() == 1L){
            AuthUser user = new AuthUser(getActivity());
            // The profile is cleared before the activity closes, so the screen it returns to
            // already sees no user.
            user.clearProfile();
            getActivity().finishAfterTransition();
        }

        // 2: buy premium plan
        if (action.getId() == 2L){
            Logger.logDebug("BUY_PLAN clicked");
            Intent intent = PlansActivity.createIntent(getActivity());
            getActivity().startActivity(intent);
        }

    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {

        // The null check skips the premium offer when the fragment is detached, but Logout is
        // still added below.
        if (getActivity() != null && AppConfigCache.isSvodEnabled()){

            AuthUser user = new AuthUser(getActivity());
            if (!user.isPremiumUser()) {
                actions.add(new GuidedAction.Builder().id(2L)
                        .title("Buy Premium")
                        .build());
            }

        }

        // Logout is added last, so it follows Buy Premium whenever both are present.
        actions.add(new GuidedAction.Builder().id(1L)
                .title("Logout")
                .build());
    }
}
