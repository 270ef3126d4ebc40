// Stand-in for ExoPlayer v1's chunk.Format, which is not served: the format of a loaded segment.
package com.google.android.exoplayer.chunk;

public class Format {
    public final String mimeType;

    public Format(String mimeType) {
        this.mimeType = mimeType;
    }
}
