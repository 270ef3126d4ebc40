/*
 * Base of the home screen. On creation it sets the main layout, then refreshes the stored user and
 * sends a client beacon, in that order. createHomeIntent builds an explicit intent whose class
 * name is the package name, a dot and the home activity name resource.
 */
package com.jalnelin.tv_v2.screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalnelin.tv_v2.R;
import com.jalnelin.tv_v2.model.auth.user.AuthUser;
import com.jalnelin.tv_v2.requests.ClientTask;

/**
 * Abstract, so only a subclass named by that resource is launched.
 */
public abstract class HomeBase extends Activity {


    public static Intent createHomeIntent(Context context){
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        String className = context.getPackageName() + "." + context.getString(R.string.vtn_home_activity_name);
        intent.setClassName(context.getPackageName(), className);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        new AuthUser(HomeBase.this).refresh();

        ClientTask client = new ClientTask(HomeBase.this);
        client.send();
    }

}
