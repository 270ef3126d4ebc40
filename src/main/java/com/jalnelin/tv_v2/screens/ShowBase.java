/*
 * Base of the show screen, which only inflates activity_show. createShowIntent builds an explicit
 * intent whose class name is the package name, a dot and the show activity name resource, so which
 * class starts depends on that resource.
 */
package com.jalnelin.tv_v2.screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalnelin.tv_v2.R;

public abstract class ShowBase extends Activity {
    public static Intent createShowIntent(Context context){
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        String className = context.getPackageName() + "." + context.getString(R.string.vtn_show_activity_name);
        intent.setClassName(context.getPackageName(), className);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show);
    }
}
