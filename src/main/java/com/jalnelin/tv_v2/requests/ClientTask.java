/*
 * BeaconRequest subclass that sends the beacon with only the base class's parameters.
 */
package com.jalnelin.tv_v2.requests;

import android.content.Context;

import com.jalnelin.request.BeaconRequest;

public class ClientTask extends BeaconRequest {

    public ClientTask(Context context){
        super(context);
    }

    @Override
    protected void addExtraParams(){
        // no extra beacon parameters
    }
}
