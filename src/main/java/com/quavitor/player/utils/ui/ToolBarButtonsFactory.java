/*
 * Builds toolbar menu items whose icon is the item's string resource, uppercased and drawn in a
 * bundled font. The string becomes a drawable icon, so the label shows as an always-visible
 * toolbar button.
 */
package com.quavitor.player.utils.ui;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.quavitor.player.R;

public class ToolBarButtonsFactory {

    public static void setLeftButton(Fragment fragment, int iconId) {

    }

    public static void addItemWithText(Context context, Menu menu, int stringId, int itemId) {
        // The same string resource serves as the item title and as the drawn icon text, so the two
        // always match.
        MenuItem item = menu.add(Menu.NONE, itemId, Menu.NONE, stringId);
        item.setIcon(createButtonDrawable(context, stringId));
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    public static TextDrawable createButtonDrawable(Context context, int stringId) {
        TextDrawable drawable = new TextDrawable(context);

        drawable.setText(context.getString(stringId).toUpperCase());
        drawable.setTypeface(ResourcesCompat.getFont(context, R.font.avenir_roman));
        drawable.setTextSize(15);

        return drawable;
    }
}
