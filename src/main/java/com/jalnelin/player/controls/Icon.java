/*
 * Maps each control icon to one character code in an icon font that is read from a fixed asset
 * path. toString returns that code as a one-character string, so a text view using the font draws
 * the icon.
 */
package com.jalnelin.player.controls;

public enum Icon {
    FACEBOOK('\ue900'),
    INFO('\ue901'),
    SHARE('\ue902'),
    LINK2('\ue903'),
    LINK('\ue904'),
    TWEET('\ue905'),
    LOAD('\ue906'),
    TVCAST('\ue907'),
    TV('\ue908'),
    MOBILE('\ue909'),
    TVQUE('\ue90a'),
    PLAYNEXT('\ue90b'),
    ADDTOQUE('\ue90c'),
    SETTINGS('\ue90d'),
    SHARE_01('\ue90e'),
    VOLUME('\ue90f'),
    CENTERPLAY('\ue910'),
    PLAY('\ue911'),
    EXITFULLSCREEN('\ue912'),
    FULLSCREEN('\ue913'),
    MUTE_01('\ue914'),
    MUTE('\ue915'),
    REPLAY('\ue916'),
    PAUSE('\ue917');

    private int glyphCode;

    Icon(int glyphCode) {
        this.glyphCode = glyphCode;
    }

    public static String getFontPath() {
        return "fonts/jalnelin_mobile.ttf";
    }

    @Override
    public String toString() {
        return Character.toString((char) glyphCode);
    }
}
