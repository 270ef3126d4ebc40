/*
 * Uses a leanback ErrorFragment as a purchase prompt, with a status title, an instruction message,
 * the app icon and one button. The button pops the callout off the back stack and tells a
 * PlansActivity host the dialog closed. On destroy, it tells the same kind of host it was
 * destroyed.
 */
package com.jalnelin.tv_v2.model.auth.plans;

import android.app.Activity;
import android.os.Bundle;
import android.support.v17.leanback.app.ErrorFragment;
import android.view.View;

import com.jalnelin.tv_v2.R;
import com.jalnelin.util.Logger;

public class PurchasePlanCalloutFragment extends ErrorFragment {

    private String statusText;
    private String instructionText;
    private String closingText;

    public PurchasePlanCalloutFragment() {
        statusText = "Checking with server...";
        instructionText = "Please complete your order on web";
        closingText = "Press 'OK' when you completed";
    }

    public void setupCallout() {
        // Called from onActivityCreated, since getResources needs the fragment attached to an
        // activity.
        setImageDrawable(getResources().getDrawable(R.drawable.app_icon_your_company));
        setMessage(instructionText);
        setDefaultBackground(true);
        setButtonText(closingText);
        setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The callout pops its own back-stack entry (uncovering the plans), then notifies
                // the host.
                getFragmentManager().popBackStack();

                Activity parent = getActivity();
                if (parent instanceof PlansActivity) {
                    ((PlansActivity) parent).onPlanDialogClosed();
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupCallout();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.logDebug("PurchasePlanCalloutFragment","onCreate");
        super.onCreate(savedInstanceState);
        // The title is set here, before the view exists; the rest of the callout waits for
        // onActivityCreated.
        setTitle(statusText);
    }

    @Override
    public void onDestroy() {
        Activity activity = getActivity();
        // Only a PlansActivity host is notified, and this happens before super.onDestroy runs.
        if (activity instanceof PlansActivity) {
            ((PlansActivity)activity).onPlanDialogDestroyed();
        }
        super.onDestroy();
    }

}
