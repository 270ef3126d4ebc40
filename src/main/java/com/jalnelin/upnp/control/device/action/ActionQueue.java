/*
 * Runs a device's SOAP actions one at a time over HTTP through Volley. enqueue adds actions, first
 * dropping queued ones that the new action replaces, then calls scheduleNext. runNext takes
 * actions off the queue while no request is in flight, and executeAction posts each one as a SOAP
 * request whose callbacks clear busy and schedule the next. While actions wait, scheduleNext
 * re-runs itself every 2 s on the handler. The lock guards the queue, and busy gates it to one
 * request at a time.
 */
package com.jalnelin.upnp.control.device.action;

import android.content.Context;
import android.os.Handler;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jalnelin.upnp.control.device.ServiceInfo;
import com.jalnelin.cast.upnp.soap.SoapBuilder;
import com.jalnelin.core.VastLogger;
import com.jalnelin.core.net.VolleyManager;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class ActionQueue {
    private final Context context;
    private String tag = this.getClass().getSimpleName();
    /**
     * True from when a request is started until its response or error callback; runNext starts no
     * other action meanwhile.
     */
    private boolean busy = false;
    Queue<Action> queue = new LinkedList();
    /**
     * Counts actions dropped by replacement in enqueue.
     */
    private long replacedCount = 0L;
    /**
     * Bound to the Looper of the thread that constructs the queue; the 2 s retries run there.
     */
    Handler handler = new Handler();
    private Object lock = new Object();

    public ActionQueue(Context context) {
        this.context = context.getApplicationContext();
    }

    private void executeAction(Action... actionArray) {
        for( final Action action : actionArray ){
            final ServiceInfo serviceInfo = action.getService();
            VastLogger.logVerboseTagged(this.tag, "executeAction: " + action.getName());
            // The body is built from the name, service type and arguments. The SOAPACTION value
            // uses the same service type, e.g. "urn:schemas-upnp-org:service:AVTransport:1#Play".
            final String body = (new SoapBuilder()).build(action.getName(), action.getService().getServiceType(), action.getArguments());
            final String soapActionHeader = serviceInfo.getServiceType() + "#" + action.getName();

            // The control URL resolves against the device's description URL, so
            // "/AVTransport/control" takes that URL's host and port. A null or malformed URL
            // throws here, before any request is sent, and runNext catches it.
            String url = String.valueOf(URI.create(action.getDevice().getLocation()).resolve(URI.create(action.getService().getControlUrl())));
            busy=true;

            StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (action.shouldLog()) {
                        VastLogger.logVerboseTagged(ActionQueue.this.tag, "executeAction: " + action.getName() + ", onResponse");
                    }
                    action.onResponse(response);
                    action.onSuccess();
                    // Cleared only after the action's hooks have run; the next action is then
                    // started.
                    busy=false;
                    scheduleNext();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (action.shouldLog()) {
                        VastLogger.logVerboseTagged(ActionQueue.this.tag, "executeAction: " + action.getName() + ", onErrorResponse: " + error);
                    }
                    action.onError(String.valueOf(error));
                    action.onFailure();
                    busy=false;
                    scheduleNext();
                }
            }) {
                @Override
                public String getBodyContentType() {
                    return "text/xml";
                }

                @Override
                public byte[] getBody() {
                    // Encodes with the platform default charset.
                    return body.getBytes();
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = super.getHeaders();
                    if (headers != null) {
                        headers = new HashMap<>();
                    }

                    headers.put("Content-Type", "text/xml");
                    headers.put("SOAPACTION", "\"" + soapActionHeader + "\"");
                    return headers;
                }

                @Override
                public Request.Priority getPriority() {
                    return Request.Priority.LOW;
                }
            };
            request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F)); // 30 s timeout, one retry
            VolleyManager.getInstance(this.context).addToRequestQueue(request);
      }
    }


    public void scheduleNext(){
        if(queue.size()>0){
            runNext();
            // Replaces any earlier timer so only one is pending. The timer keeps firing every 2 s
            // until the queue is empty, which picks up actions that runNext skipped while a
            // request was in flight.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
               @Override
               public void run() {
                   scheduleNext();
               }
           }, 2 * 1000 /*i.e. 2 second*/
            );
        }
    }


    public void enqueue(Action... actionArray) {
        synchronized (this.lock) {

            // With the default getNames, queuing Play while an earlier Play waits removes the
            // earlier one, so only the latest action of each name is sent. Only enabled actions
            // are removed. A request already sent is unaffected because it has left the queue.
            for (final Action action : actionArray) {
                String[] names = action.getNames();
                if (names != null) {
                    // Drop queued actions that the new one replaces
                    List<String> nameList = Arrays.asList(names);
                    List<Action> itemsToRemove = new ArrayList<>();
                    for (Action currentAction : this.queue) {
                        if (currentAction.isEnabled() && nameList.contains(currentAction.getName())) {
                            itemsToRemove.add(currentAction);
                        }
                    }

                    for (Action itemToRemove : itemsToRemove) {
                        this.queue.remove(itemToRemove);
                        ++this.replacedCount;
                    }
                }

                this.queue.add(action);

            }
        }

        // Called outside the lock; it starts the first action at once if nothing is in flight.
        this.scheduleNext();
    }

    public void runNext(){
        // Loops only to skip actions whose setup throws; after a successful executeAction, busy
        // stays true and the next pass returns.
        while (true) {
            if (this.busy) {
                return;
            }
            else{
                final Action action;
                synchronized (this.lock) {
                    // poll returns null on an empty queue, which ends the loop below.
                    action = this.queue.poll();
                }

                if(action == null) {
                    return;
                }
                if (action != null) {
                    try{
                        busy=true;
                        this.executeAction(action);
                    } catch(NullPointerException | IllegalArgumentException npe){
                        busy=false;
                    }
                }
            }
        }
    }
}
