/*
 * Callbacks for ad skip and ad click events, and for showing the controls so they hide themselves
 * later.
 */
package com.jalnelin.player.controls;

public interface AdInteractionListener {
    void onAdSkipped();

    void onAdClicked();

    void showUiLayoutAndAutoHide();
}
