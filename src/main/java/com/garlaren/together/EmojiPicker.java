/*
 * Dialog anchored to the bottom of the screen that shows the emoji catalogue as a grid, one
 * category at a time, and passes the tapped emoji to the caller's Selection before closing. The
 * constructor builds the header, the tab row and the grid, then opens the usage-ranked list. Each
 * tab calls showCategory, which refills the shared rows list that the adapter reads and restyles
 * the tabs.
 */
package com.garlaren.together;

import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

final class EmojiPicker extends Dialog {
    interface Selection { void choose(String emoji); }

    final MainActivity activity;
    final Selection selection;
    final GridView grid;
    final ArrayList<String> rows = new ArrayList<>();
    final ArrayList<Button> tabs = new ArrayList<>();

    /**
     * The adapter field is set right after super() runs, so it already exists when setAdapter is
     * called further down.
     */
    EmojiPicker(MainActivity context, Selection selection) {
        super(context);
        this.activity = context;
        this.selection = selection;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = activity.column();
        root.setPadding(activity.dp(16), activity.dp(16), activity.dp(16), activity.dp(12));
        root.setBackgroundColor(MainActivity.BG);

        LinearLayout header = new LinearLayout(activity);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.addView(activity.text("Все эмодзи Telegram", 21, MainActivity.TEXT), new LinearLayout.LayoutParams(
                0, -2, 1));
        IconButton close = new IconButton(activity, "close", "Закрыть выбор эмодзи");
        close.setContentDescription("Закрыть выбор эмодзи");
        close.setOnClickListener(view -> dismiss());
        header.addView(close, new LinearLayout.LayoutParams(activity.dp(48), activity.dp(48)));
        root.addView(header);

        // Reading the count loads the catalogue, so a catalogue failure throws out of this
        // constructor.
        TextView hint = activity.text(EmojiArt.entries(activity).size() + " эмодзи · выбери категорию", 14, MainActivity.MUTED);
        hint.setPadding(0, activity.dp(10), 0, activity.dp(12));
        root.addView(hint);

        HorizontalScrollView tabsScroll = new HorizontalScrollView(activity);
        tabsScroll.setHorizontalScrollBarEnabled(false);
        LinearLayout tabRow = new LinearLayout(activity);
        ArrayList<String> labels = new ArrayList<>();
        labels.add("Частые");
        labels.addAll(EmojiArt.categories(activity));
        for (int i = 0; i < labels.size(); i++) {
            // Tab 0 is the popular list (category -1).
            final int category = i - 1;
            Button tab = activity.button(labels.get(i), false);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, activity.dp(48));
            params.setMargins(0, 0, activity.dp(8), 0);
            tabRow.addView(tab, params);
            tabs.add(tab);
            tab.setOnClickListener(view -> showCategory(category));
        }
        tabsScroll.addView(tabRow);
        root.addView(tabsScroll);

        grid = new GridView(activity);
        // Column count follows the width: inside a 328dp area, (328 + 6) / (52 + 6) gives 5
        // columns, which are then stretched to fill the width.
        grid.setNumColumns(GridView.AUTO_FIT);
        grid.setColumnWidth(activity.dp(52));
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        grid.setHorizontalSpacing(activity.dp(6));
        grid.setVerticalSpacing(activity.dp(6));
        grid.setPadding(0, activity.dp(12), 0, 0);
        grid.setClipToPadding(false);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> {
            // Position indexes rows, which holds only the category shown at the moment.
            selection.choose(rows.get(position));
            dismiss();
        });
        root.addView(grid, new LinearLayout.LayoutParams(-1, 0, 1));
        setContentView(root);
        showCategory(0);
    }

    /**
     * Cells reuse recycled ImageViews; a code with no bitmap leaves the cell empty, and the cell
     * matching the stored "emoji" preference gets a highlight colour.
     */
    final BaseAdapter adapter = new BaseAdapter() {
        @Override public int getCount() { return rows.size(); }
        @Override public Object getItem(int position) { return rows.get(position); }
        @Override public long getItemId(int position) { return position; }
        @Override public View getView(int position, View convertView, ViewGroup parent) {
            ImageView image = convertView instanceof ImageView ? (ImageView) convertView
                    : new ImageView(activity);
            String emoji = rows.get(position);
            image.setImageBitmap(EmojiArt.bitmap(activity, emoji));
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setPadding(activity.dp(10), activity.dp(10), activity.dp(10), activity.dp(10));
            image.setLayoutParams(new AbsListView.LayoutParams(-1, activity.dp(56)));
            image.setContentDescription("Выбрать " + emoji);
            image.setBackground(activity.bg(emoji.equals(activity.prefs.getString("emoji", "\uD83D\uDC8B"))
                    ? Color.rgb(53, 68, 45) : MainActivity.PANEL, 14));
            return image;
        }
    };

    /**
     * A negative category shows the usage-ranked list; any other value filters the full entry list
     * on each call, then scrolls back to the top.
     */
    void showCategory(int category) {
        rows.clear();
        if (category < 0) {
            rows.addAll(EmojiArt.popular(activity));
        } else {
            for (EmojiArt.Entry entry : EmojiArt.entries(activity))
                if (entry.category == category) rows.add(entry.emoji);
        }
        adapter.notifyDataSetChanged();
        grid.setSelection(0);
        for (int i = 0; i < tabs.size(); i++) {
            // Tab i is active when i equals category + 1, the same offset used when the tabs were
            // built.
            tabs.get(i).setBackground(activity.bg(i == category + 1 ? MainActivity.GREEN : MainActivity.PANEL, 18));
            tabs.get(i).setTextColor(i == category + 1 ? MainActivity.BG : MainActivity.TEXT);
        }
    }

    @Override public void show() {
        super.show();
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            // Fills the width, takes 86% of the display height and sits at the bottom; a
            // 2000px-tall display gives a 1720px dialog.
            window.setLayout(-1, (int) (activity.getResources().getDisplayMetrics().heightPixels * .86f));
            window.setGravity(Gravity.BOTTOM);
        }
    }
}
