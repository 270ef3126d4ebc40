/*
 * Holds one process-wide Volley request queue and an image loader backed by a small memory cache.
 * The first getInstance(Context) builds both and calls VastUtils.installCookieManager once; the
 * no-argument getInstance returns null until then. addToRequestQueue gives every request one
 * shared tag before queueing it.
 */
package com.jalnelin.core.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.jalnelin.core.VastUtils;

public class VolleyManager {

  public static final Object requestTag = "JALNELIN_VOLLEY_TAG";
  private static VolleyManager instance = null;
  private static Context appContext = null;
    
  private RequestQueue requestQueue;
  private ImageLoader imageLoader;

  private VolleyManager(Context appContext) {
    // This assigns the static field, so the application context stays reachable for
    // getRequestQueue.
    this.appContext = appContext.getApplicationContext();
    requestQueue = getRequestQueue();
    imageLoader = new ImageLoader(requestQueue, 
                        new ImageLoader.ImageCache() {
              private final LruCache<String, Bitmap> cache;
                         
              {
                  // LruCache counts entries unless sizeOf is overridden, so at most 20 bitmaps
                  // stay cached, keyed by URL.
                  cache = new LruCache<String, Bitmap>(20);
              }
                          
              @Override
              public Bitmap getBitmap(String url) {return cache.get(url);}
                          
              @Override
              public void putBitmap(String url, Bitmap bitmap) {cache.put(url, bitmap);}
          });
  }

  public synchronized static VolleyManager getInstance(){
    return instance;
  }

  public synchronized static VolleyManager getInstance(Context context) {
    if (instance == null) {
      instance = new VolleyManager(context);
      VastUtils.installCookieManager(context.getApplicationContext());
    }
    return instance;
  }

  public <T> void addToRequestQueue(Request<T> req) {
    // The shared tag lets every request queued here be cancelled together through
    // RequestQueue.cancelAll.
    req.setTag(requestTag);
    getRequestQueue().add(req);
  }

  public RequestQueue getRequestQueue() {
      if (requestQueue == null) {
          requestQueue = Volley.newRequestQueue(appContext.getApplicationContext());
      }
      
      return requestQueue;
  }

  public ImageLoader getImageLoader() {
    return imageLoader;
  }
}
