/*
 * Activity that shows the profile layout, plus a factory for an explicit intent that targets it by
 * a class name read from a string resource rather than by class reference.
 */
package com.jalnelin.tv_v2.model.auth.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalnelin.tv_v2.R;

public class ProfileActivity extends Activity  {

    public static Intent createIntent(Context context){
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        // The class name is the app package plus the resource value: package a.b with resource
        // value x.Y gives a.b.x.Y, so the resource must hold the path below the package.
        intent.setClassName(context.getPackageName(),
                context.getPackageName()+"."+context.getString(R.string.vtn_profile_activity_name));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
    }

}
