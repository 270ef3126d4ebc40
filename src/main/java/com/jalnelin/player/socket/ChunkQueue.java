/*
 * Keeps chunks in two integer-keyed maps. clear empties both under the instance lock but leaves
 * the reported count unchanged.
 */
package com.jalnelin.player.socket;

import java.util.HashMap;

public class ChunkQueue
{

    HashMap<Integer,Object> chunks = new HashMap<>();
    HashMap<Integer,Integer> chunkIndex = new HashMap<>();


    private int count;



    public synchronized void clear() {
        chunks.clear();
        chunkIndex.clear();
    }

    public int getCount() {
        return count;
    }

    @Override
    public String toString() {
        return  "VtnChunkQueue: "+chunks.size()+" chunk(s) available";
    }
}
