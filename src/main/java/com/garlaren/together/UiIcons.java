/*
 * Puts a drawable resource named "ui_" plus `name` at the end side of a `TextView`, tinted muted,
 * `size` dp square with 8 dp padding.
 */
package com.garlaren.together;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

final class UiIcons {
    static void end(MainActivity activity, TextView view, String name, int size) {
        // `mutate` keeps the tint from changing other users of the same resource.
        Drawable icon = activity.getDrawable(activity.getResources().getIdentifier(
                "ui_" + name, "drawable", activity.getPackageName())).mutate();
        icon.setTint(MainActivity.MUTED);
        icon.setBounds(0, 0, activity.dp(size), activity.dp(size));
        view.setCompoundDrawablePadding(activity.dp(8));
        view.setCompoundDrawablesRelative(null, null, icon, null);
    }
}
