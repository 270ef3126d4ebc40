/*
 * Base for holders of string key-value parameters, starting with an empty map.
 */
package com.jalnelin.player.playlist;

import java.util.HashMap;

public abstract class ParamsHolder {
   
   protected HashMap<String, String> params;
   
   public ParamsHolder() {
      params = new HashMap<String, String>();
   }

}
