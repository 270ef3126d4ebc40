package com.jalnelin.tv_v2.screens;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.jalnelin.tv_v2.R;
import com.jalnelin.tv_v2.model.search.SearchFragment;

/*
 * This class demonstrates how to do in-app searches
 */
public abstract class SearchBase extends android.app.Activity {
    private SearchFragment searchFragment;

    /**
     * Same naming rule as the other screens: package name plus the vtn_search_activity_name
     * string.
     */
    public static Intent createSearchIntent(Context context){
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        String className = context.getPackageName() + "." + context.getString(R.string.vtn_search_activity_name);
        intent.setClassName(context.getPackageName(), className);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);

        // The search layout must declare a SearchFragment with this id; if absent this stays null
        // and both handlers below fail.
        searchFragment =
                (SearchFragment) getFragmentManager().findFragmentById(R.id.search_fragment);
    }

    @Override
    public boolean onSearchRequested() {
        if (searchFragment.hasSearchResults()) {
            // search results are present, so start from scratch
            startActivity(createSearchIntent(this));
        } else {
            // no results present, so just start search in current activity
            searchFragment.startRecognition();
        }
        // Returning true reports the search request as handled in either branch.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // focus the search bar when DPAD LEFT is pressed
            // and no results are present
            if(!searchFragment.hasSearchResults()) {
                searchFragment.focusSearchBar();
            }
        }
        // Every key, including DPAD LEFT, still reaches the default handling after the focus step.
        return super.onKeyDown(keyCode, event);
    }
}
