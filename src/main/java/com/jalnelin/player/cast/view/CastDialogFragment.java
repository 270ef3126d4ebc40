/*
 * Shows a tabbed cast dialog for picking a device and, when the arguments carry a video key, for
 * queuing that video and watching the remote queue. onStart binds CastService, and once the
 * binding connects, the CastHost taken from its binder is what the other methods consult to fill
 * the device list, pick the tab and load the queue. onResume and onPause register and unregister a
 * broadcast receiver whose messages re-read the devices, the queue or the player status. The
 * devices and queueItems lists are shared with their adapters and are refilled in place, with
 * adapter updates posted to the dialog view so they run on its UI thread.
 */
package com.jalnelin.player.cast.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.jalnelin.cast.CastDevice;
import com.jalnelin.cast.CastService;
import com.jalnelin.cast.CastServiceAccess;
import com.jalnelin.cast.core.CastHost;
import com.jalnelin.core.VastLogger;
import com.jalnelin.core.net.VolleyManager;
import com.jalnelin.player.R;
import com.jalnelin.player.cast.adapter.CastDeviceAdapter;
import com.jalnelin.player.cast.adapter.CastItem;
import com.jalnelin.player.cast.adapter.PlaylistAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CastDialogFragment extends DialogFragment {

   private android.content.Context context;

   /**
    * Tab 0 is Devices; tabs 1 (Action) and 2 (Player) exist only when a video key was passed,
    * which is why code that selects them checks hasVideoKey or only runs from those tabs' buttons.
    */
   private TabHost tabHost;
   
   private ListView deviceList;
   
   private ListView playlistList;
   
   private CastDeviceAdapter deviceAdapter;
   
   private PlaylistAdapter queueAdapter;
   
   /**
    * Null until the service binding delivers it, so work that needs the host is skipped or
    * deferred until onServiceConnected.
    */
   private CastHost castManager;
   
   private TextView statusText;
   
   private View playButton,pauseButton;
   
   /**
    * Set from bindService's return in onStart and again on connect, and cleared in onStop so
    * unbinding happens once.
    */
   private boolean bound = false;
   
   /**
    * Same list instance the device adapter was built with; refreshDevices clears and refills it
    * rather than replacing it.
    */
   private List<CastDevice> devices = new ArrayList<CastDevice>();
   
   /**
    * Same list instance the playlist adapter was built with; refreshQueue clears and refills it.
    */
   private List<CastItem> queueItems = new ArrayList<CastItem>();
   
   /**
    * Null until onCreateDialog inflates it, so refreshDevices and onCastConnected skip their UI
    * updates before then.
    */
   private View dialogView;
   
   private String tag = getClass().getSimpleName();
   
   /**
    * Values go into the arguments bundle and are read back through getArguments on each use; a
    * null key means the dialog shows only the Devices tab.
    */
   public static CastDialogFragment newInstance(String key,
                                                String title,
                                                String thumb) {
      final CastDialogFragment ret = new CastDialogFragment();
      final Bundle args = new Bundle();
      args.putString("videoKey", key);
      args.putString("title", title);
      args.putString("thumb", thumb);
      ret.setArguments(args);
      return ret;
   }
   
   /**
    * On connect, the host is fetched first, then the device list is rebuilt and the loader, tab
    * and queue are updated from it.
    */
   private android.content.ServiceConnection serviceConnection = new android.content.ServiceConnection() {
      @Override
      public void onServiceConnected(android.content.ComponentName className,
                                     android.os.IBinder service) {
         bound = true;
         CastService.LocalBinder binder = (CastService.LocalBinder) service;
         Log.v(tag,"onServiceConnected");
         // Must precede refreshDevices and onCastConnected, which do nothing useful while
         // castManager is null.
         castManager = CastServiceAccess.getService(binder);
         refreshDevices();
         onCastConnected();
      }
      
      @Override
      public void onServiceDisconnected(android.content.ComponentName className) {
         // The binding stays until unbindService, and the service comes back through it.
      }
   };
   
   /**
    * A tap connects the tapped device, redraws the rows so their state can change, and moves to
    * the Action tab when a video key is present and the host reports a connection.
    */
   private void setupDeviceList() {
      deviceList = ((ListView) dialogView.findViewById(R.id.list));
      deviceAdapter = new CastDeviceAdapter(context, devices);
      deviceList.setAdapter(deviceAdapter);
      
      deviceList.setOnItemClickListener(new OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> parent,
                                 View view,
                                 int position,
                                 long id) {
            // position indexes the devices list directly because the adapter was built from and
            // updated with this same list.
            CastDevice device = devices.get(position);
            if (device != null) {
               castManager.connectDevice(device);
               deviceAdapter.notifyDataSetChanged();
               showActionTab();
            }
         }
      });
   }
   
   /**
    * Copies the map's values into devices, so their order follows HashMap iteration and is
    * unspecified; a null map leaves the list empty because it is cleared first.
    */
   private void refreshDevices() {
      
      if (castManager == null)
         return;

      devices.clear();
      
      HashMap<String, CastDevice> deviceMap = castManager.getDevices();
      if (deviceMap != null) {
         for (Map.Entry<String, CastDevice> entry : deviceMap.entrySet()) {
            CastDevice value = entry.getValue();
            devices.add(value);
         }
      }
      // Without a view the list is still filled, and setupDeviceList later builds its adapter over
      // this same list.
      if (dialogView == null)
         return;
         
      dialogView.post(new Runnable() {
         @Override
         public void run() {
            updateDeviceAdapter();
         }
      });
   }
   
   private void updateDeviceAdapter() {
      if (deviceAdapter != null)
         deviceAdapter.setDevices(devices);
   }
   
   /**
    * Only null counts as absent; any string, even one with no characters, makes the Action and
    * Player tabs appear.
    */
   private boolean hasVideoKey() {
      final String videoKey = getArguments().getString("videoKey");
      return videoKey != null;
   }
   
   /**
    * False when there is no key or no host yet; otherwise the host decides whether this key is
    * already in its queue.
    */
   private boolean isVideoQueued() {
      final String videoKey = getArguments().getString("videoKey");
      return videoKey == null ? false : castManager == null
            ? false
            : castManager.isQueued(videoKey);
   }
   
   /**
    * Wires the Action tab: play sends the item to the front of the host's queue, play-next places
    * it next, queue appends it, and each then switches to the Player tab.
    */
   private void setupPromptButtons() {
      final String videoKey = getArguments().getString("videoKey");
      final String title = getArguments().getString("title");
      final String thumb = getArguments().getString("thumb");
      
      
      // When the host is already bound at build time the loader is hidden here; otherwise
      // onCastConnected does it once binding completes.
      if (castManager != null) {
         dialogView.findViewById(R.id.loader).setVisibility(View.GONE);
         dialogView.findViewById(R.id.content).setVisibility(View.VISIBLE);
      }
      
      if ( thumb !=null ) {
          VastLogger.logVerboseTagged(tag,"cast thumb poster: "+thumb);
          ((NetworkImageView) dialogView.findViewById(R.id.vtn_cast_prompt_poster)).setImageUrl(
              thumb,
              VolleyManager.getInstance(dialogView.getContext().getApplicationContext()).getImageLoader());
      }
      
      // One item built from the arguments is reused by all three buttons, so title and thumb may
      // be null inside it.
      final CastItem item = new CastItem(videoKey,title,thumb);

      dialogView.findViewById(R.id.vtn_cast_prompt_play)
                .setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View view) {
                      VastLogger.logDebug("test loadVideoByKey");
                     if (castManager != null)
                        castManager.onQueueFront(videoKey,item);
                     showPlayerTab();
                  }
               });

      dialogView.findViewById(R.id.vtn_cast_prompt_play_next_icon)
                .setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View view) {
                      if (castManager != null)
                        castManager.onQueueNext(videoKey,item);
                     showPlayerTab();
                  }
               });

      dialogView.findViewById(R.id.vtn_cast_prompt_queue)
                .setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View view) {
                      if (castManager != null)
                        castManager.onQueueBack(videoKey,item);

                     showPlayerTab();
                  }
               });
   }
   
   /**
    * The visibility swap is posted because this runs from the service connection callback; the tab
    * becomes Player (2) when the host already queues this video and Action (1) otherwise, e.g. a
    * queued key opens on Player.
    */
   private void onCastConnected() {
      
      if ( dialogView != null ) {
         dialogView.post(new Runnable() {
            @Override
            public void run() {
               dialogView.findViewById(R.id.loader).setVisibility(View.GONE);
               dialogView.findViewById(R.id.content).setVisibility(View.VISIBLE);
            }
         });
      }
            
      if (tabHost != null && castManager != null && castManager.isConnected() &&
          hasVideoKey()) {
         tabHost.setCurrentTab(isVideoQueued() ? 2 : 1);
      }
      // The queue is reloaded even when no tab change applies, such as without a video key.
      refreshQueue();
   }
   
   private void showActionTab() {
      if (tabHost != null && castManager != null && castManager.isConnected() &&
          hasVideoKey()) {
         tabHost.setCurrentTab(1);
      }
   }
   
   /**
    * Status text is refreshed on any connected state, but tab 2 is selected only when a video key
    * made that tab exist.
    */
   private void showPlayerTab() {
      if (tabHost != null && castManager != null && castManager.isConnected()) {
         if (hasVideoKey())
            tabHost.setCurrentTab(2);
         updateStatusText();
      }
   }
   
   /**
    * Collects the Player tab's views and builds the queue adapter; its remove callback also tells
    * the host to drop the item by id.
    */
   private void setupPlayerView() {
      final String thumb = getArguments().getString("thumb");
      
      statusText = (TextView) dialogView.findViewById(R.id.vtn_cast_player_status);
      
      playButton = dialogView.findViewById(R.id.vtn_btn_cast_play);
      
      pauseButton = dialogView.findViewById(R.id.vtn_btn_cast_pause);

      // Runs after statusText and both buttons are assigned, since updateStatusText dereferences
      // all three.
      updateStatusText();
      
      if ( thumb !=null ) {
          VastLogger.logVerboseTagged(tag,"cast player poster: "+thumb);
          ((NetworkImageView) dialogView.findViewById(R.id.vtn_cast_player_poster)).setImageUrl(
              thumb, 
              VolleyManager.getInstance(dialogView.getContext().getApplicationContext()).getImageLoader());
      }
      
      playlistList = (ListView) dialogView.findViewById(R.id.castplaylist);
      // The base class handles the removal first, then the host is told, so the local list and
      // remote queue both lose the item.
      queueAdapter = new PlaylistAdapter(context, queueItems) {
         @Override
         protected void onItemRemoved(CastItem item) {
            super.onItemRemoved(item);
            VastLogger.logDebug("Remove from cast queue: " + item.getTitle());
            if (castManager != null)
               castManager.removeFromQueue(item.getId());
         }
      };
      // A remote moves the focus onto a row's remove button.
      playlistList.setItemsCanFocus(true);
      playlistList.setAdapter(queueAdapter);
      
      playlistList.setOnItemClickListener(new OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> parent,
                                 View view,
                                 int position,
                                 long id) {
         }
      });
      
   }
   
   private void hideControls(boolean show) {
      playButton.setVisibility(View.INVISIBLE);
      pauseButton.setVisibility(View.INVISIBLE);
   }
   
   /**
    * Connected shows the host's device name; otherwise a waiting message; in both branches play
    * and pause stay invisible.
    */
   private void updateStatusText() {
      if (castManager != null && castManager.isConnected()) {
         statusText.setText("Connected to " + castManager.getDeviceHolder().getName());
         hideControls(true);
      } else {
         statusText.setText("Waiting for connection...");
         playButton.setVisibility(View.INVISIBLE);
         pauseButton.setVisibility(View.INVISIBLE);
      }
   }
   
   /**
    * Replaces queueItems with the host's queue, then posts the adapter update; nothing happens
    * before the host is bound.
    */
   private void refreshQueue() {
      if (castManager != null) {
         queueItems.clear();
         queueItems.addAll(castManager.getQueue());
         dialogView.post(new Runnable() {
            @Override
            public void run() {
               if (queueAdapter != null)
                  queueAdapter.setItems(queueItems);
            }
         });
      }
   }
   
   private void onPlayerStateChanged() {
      updateStatusText();
   }
   
   @Override
   public void onAttach(Activity activity) {
      // The activity is kept as the context for both adapters.
      // Passed as an Activity: onAttach(Context) calls back into onAttach(Activity).
      this.context = activity;
      super.onAttach(activity);
   }
   
   @TargetApi(Build.VERSION_CODES.HONEYCOMB)
   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {
      // Inflated without a parent because the AlertDialog supplies one through setView.
      dialogView = getActivity().getLayoutInflater().inflate(R.layout.vtn_cast_prompt, null);
      tabHost = (TabHost) dialogView.findViewById(R.id.tabhost);
      // setup must be called before addTab when the TabHost is not owned by a TabActivity.
      tabHost.setup();
      
      final TabSpec spec1 = tabHost.newTabSpec("Tab One");
      spec1.setContent(R.id.tab1);
      spec1.setIndicator("Devices");
      
      tabHost.addTab(spec1);
      
      // With no video key only the Devices tab exists, so indexes 1 and 2 are valid only inside
      // this branch.
      if (hasVideoKey()) {
         
         final TabSpec spec2 = tabHost.newTabSpec("Tab Two");
         spec2.setContent(R.id.tab2);
         spec2.setIndicator("Action");
         tabHost.addTab(spec2);
         
         // Only tabs 0 and 1 exist at this point, so selecting 1 is valid before the Player tab is
         // added.
         if (castManager != null && castManager.isConnected())
            tabHost.setCurrentTab(1);
         
         final TabSpec spec3 = tabHost.newTabSpec("Tab Three");
         spec3.setContent(R.id.tab3);
         spec3.setIndicator("Player");
         tabHost.addTab(spec3);
      }
      
      // All three setups read views from dialogView, so they must follow the inflation above.
      setupDeviceList();
      setupPromptButtons();
      setupPlayerView();
      
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      builder.setView(dialogView);
      
      return builder.create();
      
   }

   @Override
   public void onDetach() {
      super.onDetach();
   }
   
   @TargetApi(Build.VERSION_CODES.HONEYCOMB)
   @Override
   public void onPause() {
      // Pairs with the registration in onResume, so events are handled only while the fragment is
      // resumed.
      getActivity().unregisterReceiver(castReceiver);
      super.onPause();
   }
   
   @TargetApi(Build.VERSION_CODES.HONEYCOMB)
   @Override
   public void onResume() {
      super.onResume();
      // Listens for broadcasts with this action; the message extra chooses what to refresh.
      getActivity().registerReceiver(castReceiver,
                                                           new IntentFilter("VTN_INTENT_FILTER_CAST_EVENTS"));
   }
   
   @TargetApi(Build.VERSION_CODES.HONEYCOMB)
   @Override
   public void onStart() {
      super.onStart();
      // BIND_AUTO_CREATE creates the service if it is not running; the return value says whether
      // the bind was accepted.
      final Intent intent = new Intent(getActivity(), CastService.class);
      bound = getActivity().bindService(intent, serviceConnection, android.content.Context.BIND_AUTO_CREATE);
   }
   
   @TargetApi(Build.VERSION_CODES.HONEYCOMB)
   @Override
   public void onStop() {
      super.onStop();
      // unbindService throws IllegalArgumentException for a connection that is not bound, so the
      // flag guards it.
      if (bound) {
         getActivity().unbindService(serviceConnection);
         bound = false;
      }
   }
   
   /**
    * Messages are ignored until the host is bound; device added or removed rebuilds the device
    * list, a queue update reloads the queue, and a player state change refreshes the status text;
    * any other message is only logged.
    */
   private android.content.BroadcastReceiver castReceiver = new android.content.BroadcastReceiver() {
      @Override
      public void onReceive(android.content.Context context, Intent intent) {
         final String message = intent.getStringExtra("message");
         Log.d(tag, "Got message: " + message);
         if (castManager != null) {
            
            if ("MSG_DEVICE_ADDED".equals(message) || "MSG_DEVICE_REMOVED".equals(message)) {
               refreshDevices();
            } else if ("MSG_PLAY_QUEUE_UPDATED".equals(message)) {
               refreshQueue();
            } else if ("MSG_PLAYER_STATE_CHANGED".equals(message)) {
               onPlayerStateChanged();
            }
         }
      }
   };
   
}
