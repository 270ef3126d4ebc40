/*
 * Shows the loader_page layout as a fragment's view and keeps the inflated root in a field.
 */
package com.jalnelin.tv_v2.model;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.tv_v2.R;

public class LoaderFragment extends Fragment {

    private ViewGroup container;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        this.container = (ViewGroup)inflater.inflate(R.layout.loader_page, null);
        return this.container;
    }

}
