/*
 * Builds two bottom-sheet dialogs for picking event sounds. show lists every catalog event with
 * its current label, and tapping an event closes the list and opens choose for it. choose previews
 * a tapped sound without saving it. Save stores the pending choice through SoundSettings.choose
 * and reopens the list, Back reopens it unchanged, and closing the sheet in any way stops the
 * preview. The list is rebuilt each time it opens, so its labels come from the stored preferences.
 */
package com.garlaren.together;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.view.Window;

public final class SoundsUi {

    private SoundsUi() {}

    /**
     * Shows content in a dimmed, transparent-framed dialog pinned to the bottom. The window size
     * is set after show, to the screen width minus a.dp(16) and 86% of the screen height, for
     * example 1720 px on a 2000 px tall display.
     */
    private static Dialog sheet(MainActivity a, LinearLayout c) {
        Dialog d = new Dialog(a, R.style.DialogTheme);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        c.setPadding(a.dp(20), a.dp(20), a.dp(20), a.dp(18));
        c.setBackground(a.bg(MainActivity.PANEL, 26));
        d.setContentView(c);
        Window w = d.getWindow();
        w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        w.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        w.setDimAmount(0.5f);
        w.setGravity(Gravity.BOTTOM);
        d.show();
        w.setLayout(a.getResources().getDisplayMetrics().widthPixels - a.dp(16),
                (int) (a.getResources().getDisplayMetrics().heightPixels * 0.86));
        return d;
    }

    private static void title(MainActivity a, LinearLayout c, String title, String subtitle) {
        TextView ttl = a.text(title, 23, MainActivity.TEXT);
        ttl.setTypeface(null, Typeface.BOLD);
        c.addView(ttl);
        TextView sub = a.text(subtitle, 13, MainActivity.MUTED);
        sub.setPadding(0, a.dp(8), 0, a.dp(18));
        c.addView(sub);
    }

    public static void show(MainActivity a) {
        LinearLayout c = a.column();
        title(a, c, "Звуки и уведомления", "Для каждого события — свой звук");
        ScrollView sv = new ScrollView(a);
        LinearLayout list = a.column();
        sv.addView(list);
        // Weight 1 with zero height lets the list fill the space under the title while the button
        // added below stays visible.
        c.addView(sv, new LinearLayout.LayoutParams(-1, 0, 1));
        // sheet shows the dialog at once, and rows are added afterwards to the already attached
        // list. Each row's listener needs d to close the sheet.
        Dialog d = sheet(a, c);
        for (int i = 0; i < SoundCatalog.EVENTS.length; i++) {
            String event = SoundCatalog.EVENTS[i];
            LinearLayout row = a.column();
            row.setPadding(a.dp(12), a.dp(13), a.dp(12), a.dp(13));
            row.addView(a.text(SoundCatalog.TITLES[i], 16, MainActivity.TEXT));
            TextView cur = a.text(SoundSettings.label(a, event) + "  ›", 12, MainActivity.GREEN);
            cur.setPadding(0, a.dp(5), 0, 0);
            row.addView(cur);
            row.setOnClickListener(v -> {
                d.dismiss();
                choose(a, event);
            });
            list.addView(row);
        }
        Button notifications = a.button("Настройки уведомлений Android", false);
        c.addView(notifications);
        notifications.setOnClickListener(v -> {
            a.requestNotifications();
            a.startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, a.getPackageName()));
        });
    }

    private static void choose(MainActivity a, String event) {
        LinearLayout c = a.column();
        // eventIndex is used unchecked, so event must be in SoundCatalog.EVENTS, which holds for
        // every call from show.
        title(a, c, SoundCatalog.TITLES[SoundCatalog.eventIndex(event)], "Нажми на звук, чтобы прослушать");
        ScrollView sv = new ScrollView(a);
        LinearLayout list = a.column();
        sv.addView(list);
        c.addView(sv, new LinearLayout.LayoutParams(-1, 0, 1));
        // This one-element array holds the pending choice so the click lambdas can change it. It
        // starts at the stored choice and is written only on Save.
        String[] current = {SoundSettings.selected(a, event)};
        SoundSettings.Player player = new SoundSettings.Player(a);
        // Row i stands for IDS[i] and is labelled with NAMES[i].
        TextView[] rows = new TextView[SoundCatalog.IDS.length];
        Dialog d = sheet(a, c);
        // Every way of closing the sheet, including Back, Save and an outside tap, stops the
        // preview.
        d.setOnDismissListener(x -> player.stop());
        // Repaints every row from current[0]. The pending choice gets a check mark, green text and
        // a tinted background, and the other rows get a play mark and no fill.
        Runnable paint = () -> {
            for (int i = 0; i < rows.length; i++) {
                boolean sel = SoundCatalog.IDS[i].equals(current[0]);
                rows[i].setText((sel ? "✓  " : "▷  ") + SoundCatalog.NAMES[i]);
                rows[i].setTextColor(sel ? MainActivity.GREEN : MainActivity.TEXT);
                rows[i].setBackground(a.bg(sel ? 0xFF304638 : 0, 14));
            }
        };
        for (int i = 0; i < rows.length; i++) {
            String id = SoundCatalog.IDS[i];
            rows[i] = a.text("", 16, MainActivity.TEXT);
            rows[i].setGravity(Gravity.CENTER_VERTICAL);
            rows[i].setPadding(a.dp(14), 0, a.dp(10), 0);
            rows[i].setMinHeight(a.dp(53));
            rows[i].setOnClickListener(v -> {
                current[0] = id;
                paint.run();
                // Previews at volume 0.75; Player stops the previous preview before a new one
                // starts.
                player.play(event, id, .75f);
            });
            list.addView(rows[i], new LinearLayout.LayoutParams(-1, a.dp(53)));
        }
        // The first paint marks the stored choice before any tap.
        paint.run();
        LinearLayout buttons = new LinearLayout(a);
        Button back = a.button("Назад", false), save = a.button("Сохранить", true);
        buttons.addView(back, new LinearLayout.LayoutParams(0, a.dp(50), 1));
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, a.dp(50), 1);
        p.leftMargin = a.dp(10);
        buttons.addView(save, p);
        c.addView(buttons);
        back.setOnClickListener(v -> {
            d.dismiss();
            show(a);
        });
        save.setOnClickListener(v -> {
            // Saving before the dismiss means the reopened list already shows the new label.
            SoundSettings.choose(a, event, current[0]);
            d.dismiss();
            show(a);
        });
    }
}
