/*
 * Bundles an anchor view, an item title and a window callback, plus a mutable menuPrepared flag,
 * for a click listener to carry between steps.
 */
package app.task;

import android.view.View;
import android.view.Window;

/**
 * What a caller hands to MultiActionClickListener kind 1: the anchor whose context makes the home
 * item, the item's title, and the window callback that receives it once the menu is prepared.
 */
public final class MenuPopupState {
    public final View anchorView;
    public final CharSequence title;
    public final Window.Callback windowCallback;
    /**
     * Starts false, and nothing in this class sets it.
     */
    public boolean menuPrepared;

    public MenuPopupState(View anchorView, CharSequence title, Window.Callback windowCallback) {
        this.anchorView = anchorView;
        this.title = title;
        this.windowCallback = windowCallback;
    }
}
