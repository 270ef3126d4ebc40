package com.jalnelin.tv_v2;

import android.os.Bundle;
import android.support.v17.leanback.app.j;
import android.view.View;

import com.jalnelin.util.Logger;

public class ErrorFragment extends j {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.logDebug("ErrorFragment", "onCreate");
        super.onCreate(savedInstanceState);
        a((CharSequence) getResources().getString(AppResources.string.app_name));
    }

    /**
     * Called by BrowseErrorBase after its delay; the fragment must be attached because it reads
     * resources.
     */
    public void setupErrorScreen() {
        b(getResources().getDrawable(AppResources.drawable.lb_ic_sad_cloud));
        b(getResources().getString(AppResources.string.error_fragment_message));
        b(true);

        a(getResources().getString(AppResources.string.dismiss_error));
        b(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes only this fragment; the activity itself is not finished.
                getFragmentManager().beginTransaction().remove(ErrorFragment.this).commit();
            }
        });
    }
}
