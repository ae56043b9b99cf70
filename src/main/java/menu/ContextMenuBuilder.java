/*
 * Creates a stand-alone menu item with id android.R.id.home, group and order 0, and the given
 * title.
 */
package menu;

import android.content.Context;

import androidx.appcompat.view.menu.ActionMenuItem;

/**
 * The home menu item (android.R.id.home) with the given title.
 */
public final class ContextMenuBuilder extends ActionMenuItem {
    public ContextMenuBuilder(Context context, CharSequence title) {
        super(context, 0, android.R.id.home, 0, 0, title);
    }
}
