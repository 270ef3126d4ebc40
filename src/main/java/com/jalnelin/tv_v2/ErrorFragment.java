/*
 * Leanback error fragment whose title is set on creation, while its image, message, background and
 * dismiss button are only filled in once setupErrorScreen is called, which BrowseErrorBase does
 * after its delay.
 */
package com.jalnelin.tv_v2;

import android.os.Bundle;
import android.view.View;

import com.jalnelin.util.Logger;

public class ErrorFragment extends android.support.v17.leanback.app.ErrorFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.logDebug("ErrorFragment", "onCreate");
        super.onCreate(savedInstanceState);
        setTitle((CharSequence) getResources().getString(R.string.app_name));
    }

    public void setupErrorScreen() {
        setImageDrawable(getResources().getDrawable(R.drawable.lb_ic_sad_cloud));
        setMessage(getResources().getString(R.string.error_fragment_message));
        setDefaultBackground(true);

        setButtonText(getResources().getString(R.string.dismiss_error));
        setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss removes only this fragment; the hosting activity stays open.
                getFragmentManager().beginTransaction().remove(ErrorFragment.this).commit();
            }
        });
    }
}
