/*
 * Reads an AdPair as an ad trigger: name gives its type and value its target.
 */
package com.jalnelin.player.playlist;

public class PlaylistTrigger extends AdPair {

   public String getType() {
      return name;
   }

   public String getTarget() {
      return value;
   }

   @Override
   public String toString() {
      return "TRIGGER: , " + name + ", " + getTarget();
   }
}
