/*
 * Runs a bottom-sheet picker for photos, videos and other files, then hands the chosen files to
 * the host's pending upload callback. A background load fills the list of all items from the
 * device media store. A filtered view of that list feeds a three-column grid, and its thumbnails
 * come from a two-thread pool through a shared memory cache. Selections keep their insertion
 * order, which sets both the numbers drawn on the cells and the send order, and the preparing flag
 * locks most controls while a send is in progress. Sending prepares the items one at a time,
 * writes the send options into the web view, and only then hands over the prepared URIs.
 * Dismissing the dialog, by any path, cancels pending work and deletes temporary files unless they
 * were delivered.
 */
package com.garlaren.together;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.InputFilter;
import android.util.LruCache;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.IntConsumer;

import org.json.JSONArray;
import org.json.JSONObject;

/** Custom media picker shown as a bottom-sheet dialog. */
final class MediaGallery {
    /**
     * Request codes for the permission and activity requests started here; each kind of request
     * uses its own code, so a result can be matched to its request.
     */
    static final int ACCESS = 207, FILES = 208, CAMERA_PERMISSION = 211, CAMERA = 212;

    /**
     * One entry in the grid. A bucket id of "imported" marks files added through the system picker
     * or the camera. Those entries carry over a media reload; the other entries are replaced.
     */
    static final class Item {
        final Uri uri;
        final String name, mime;
        final long date;
        String bucketId = "", bucket = "Другие";
        Item(Uri uri, String name, String mime, long date) { this.uri = uri; this.name = name; this.mime = mime; this.date = date; }
        /**
         * Items with the same URI share one key, so they share one selection slot and one cached
         * thumbnail.
         */
        String key() { return uri.toString(); }
    }

    final ClassicView host;
    final MainActivity activity;
    Dialog dialog;
    FrameLayout backdrop;
    LinearLayout panel;
    GridView grid;
    Adapter adapter;
    EditText caption;
    Button send;
    TextView heading, detail, month;
    MediaPreparation preparation;
    /**
     * Holds host.pairId as it was at open; the send chain compares against it at every step and
     * delivers nothing if it has changed.
     */
    String pair;
    /**
     * Photo file the camera is writing to. Set by camera(); cameraResult() either moves it to
     * temporary or deletes it, and dismissal deletes whatever is still here.
     */
    File cameraFile;
    /**
     * Incremented by each load and by dismissal; a background load applies its result only if its
     * captured number is still current.
     */
    int loadVersion;
    /**
     * all holds every known item, newest first, and shown holds the subset for the current album;
     * the adapter reads only shown.
     */
    final ArrayList<Item> all = new ArrayList<>(), shown = new ArrayList<>();
    /**
     * Insertion order is the send order and sets the number drawn on each cell; toggle() and
     * importResult() both stop adding at 10 entries.
     */
    final LinkedHashMap<String, Item> selected = new LinkedHashMap<>();
    /**
     * Prepared outputs and kept camera shots; they are deleted on dismissal unless delivered is
     * set.
     */
    final ArrayList<File> temporary = new ArrayList<>();
    /**
     * Two thumbnail threads with a queue of 64; when the queue is full the oldest waiting task is
     * dropped, so recently bound cells win during fast scrolling and a dropped cell stays blank
     * until it is bound again.
     */
    final ThreadPoolExecutor workers = new ThreadPoolExecutor(2, 2, 30, TimeUnit.SECONDS,
            new ArrayBlockingQueue<>(64), new ThreadPoolExecutor.DiscardOldestPolicy());
    /**
     * Cap of 16 << 20 = 16,777,216 bytes, measured by bitmap allocation; one 320×320 ARGB_8888
     * bitmap takes 409,600 bytes, so about 40 of that size fit.
     */
    final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(16 << 20) {
        @Override protected int sizeOf(String k, Bitmap v) { return v.getAllocationByteCount(); }
    };
    /**
     * "" shows everything, "videos" shows items with a video MIME type, and any other value is
     * matched against bucketId.
     */
    String album = "";
    /**
     * expanded records that the panel already fills the screen. sd, document, group and spoiler
     * are the send options shown in the menu and written into the options object.
     */
    boolean expanded, sd, document, group = true, spoiler;
    /**
     * delivered is set only once the URIs have reached the upload callback; after that, dismissal
     * neither reports null nor deletes the prepared files.
     */
    boolean preparing, delivered;

    /**
     * Builds no views; every view field stays null until open() runs, and update() checks for
     * that.
     */
    MediaGallery(ClassicView host) {
        this.host = host;
        this.activity = host.activity;
    }

    void open() {
        pair = host.pairId;
        dialog = new Dialog(activity, R.style.DialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        backdrop = new FrameLayout(activity);
        panel = activity.column();
        panel.setBackground(activity.bg(MainActivity.PANEL, 24));
        panel.setClipToOutline(true);
        // Starts at 72% of the screen height, for example 1728 px on a 2400 px screen; expand()
        // later switches it to full height.
        FrameLayout.LayoutParams panelLp = new FrameLayout.LayoutParams(-1,
                (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.72), Gravity.BOTTOM);
        backdrop.addView(panel, panelLp);
        // A tap on the dimmed area closes the sheet, except during preparation. The panel's empty
        // listener on the next line consumes taps so they never reach the backdrop.
        backdrop.setOnClickListener(v -> { if (!preparing) dialog.dismiss(); });
        panel.setOnClickListener(v -> {});
        LinearLayout top = new LinearLayout(activity);
        top.setGravity(Gravity.CENTER_VERTICAL);
        top.setPadding(activity.dp(8), activity.dp(5), activity.dp(8), activity.dp(4));
        Button back = new IconButton(activity, "back", "Закрыть галерею");
        top.addView(back, new LinearLayout.LayoutParams(activity.dp(44), activity.dp(48)));
        back.setOnClickListener(v -> dialog.dismiss());
        heading = activity.text("Галерея", 18, MainActivity.TEXT);
        heading.setTypeface(null, Typeface.BOLD);
        top.addView(heading, new LinearLayout.LayoutParams(0, activity.dp(48), 1));
        heading.setGravity(Gravity.CENTER_VERTICAL);
        UiIcons.end(activity, heading, "down", 16);
        heading.setOnClickListener(this::albums);
        Button previewIcon = new IconButton(activity, "eye", "Просмотреть сообщение");
        Button optionsIcon = new IconButton(activity, "more", "Параметры вложений");
        previewIcon.setContentDescription("Просмотреть сообщение");
        optionsIcon.setContentDescription("Параметры вложений");
        top.addView(previewIcon, new LinearLayout.LayoutParams(activity.dp(43), activity.dp(48)));
        top.addView(optionsIcon, new LinearLayout.LayoutParams(activity.dp(43), activity.dp(48)));
        previewIcon.setOnClickListener(v -> preview());
        optionsIcon.setOnClickListener(this::menu);
        panel.addView(top);
        detail = activity.text("Выбери фото или видео", 12, MainActivity.MUTED);
        detail.setPadding(activity.dp(18), 0, activity.dp(18), activity.dp(8));
        panel.addView(detail);
        FrameLayout gridHolder = new FrameLayout(activity);
        grid = new GridView(activity);
        grid.setNumColumns(3); grid.setHorizontalSpacing(activity.dp(2));
        grid.setVerticalSpacing(activity.dp(2)); grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        grid.setFastScrollEnabled(true);
        adapter = new Adapter(); grid.setAdapter(adapter);
        gridHolder.addView(grid, new FrameLayout.LayoutParams(-1, -1));
        month = activity.text("", 12, MainActivity.TEXT);
        month.setPadding(activity.dp(12), activity.dp(6), activity.dp(12), activity.dp(6));
        month.setBackground(activity.bg(0xdd243632, 18));
        FrameLayout.LayoutParams ml = new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.RIGHT);
        ml.topMargin = activity.dp(5); ml.rightMargin = activity.dp(8);
        gridHolder.addView(month, ml);
        month.setOnClickListener(this::months);
        panel.addView(gridHolder, new LinearLayout.LayoutParams(-1, 0, 1));
        grid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override public void onScrollStateChanged(AbsListView view, int state) {}
            // Scrolling past the first row expands the panel once. The badge shows the month and
            // year of the first visible item, using the Russian standalone month form; the size
            // check covers an empty grid, where first is 0.
            @Override public void onScroll(AbsListView view, int first, int visible, int total) {
                if (first > 0 && !expanded) expand();
                if (first < shown.size()) month.setText(new SimpleDateFormat("LLLL yyyy", Locale.forLanguageTag("ru"))
                        .format(new Date(shown.get(first).date)));
            }
        });
        LinearLayout picker = new LinearLayout(activity);
        // Clicks are dispatched by comparing label text, so renaming a label means changing the
        // comparisons too; the last branch covers the access button.
        String[] labels = {"Файл", "Камера", "Доступ к фото"};
        for (String label : labels) {
            Button item = small(label);
            item.setTextSize(12);
            picker.addView(item, new LinearLayout.LayoutParams(0, activity.dp(40), 1));
            item.setOnClickListener(v -> {
                if (preparing) return;
                if (label.equals("Файл")) external();
                else if (label.equals("Камера")) camera();
                else requestAccess();
            });
        }
        panel.addView(picker);
        LinearLayout bottom = new LinearLayout(activity);
        bottom.setGravity(Gravity.CENTER_VERTICAL);
        bottom.setPadding(activity.dp(12), activity.dp(5), activity.dp(10), activity.dp(12));
        caption = new EditText(activity);
        caption.setTextColor(MainActivity.TEXT); caption.setHintTextColor(MainActivity.MUTED);
        caption.setTextSize(16); caption.setHint("Добавить подпись…"); caption.setBackgroundColor(Color.TRANSPARENT);
        // The caption is limited to 1024 characters and shows at most three lines.
        caption.setMaxLines(3); caption.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1024)});
        bottom.addView(caption, new LinearLayout.LayoutParams(0, -2, 1));
        send = new IconButton(activity, "send", "Отправить выбранные медиа");
        send.setBackground(activity.bg(MainActivity.GREEN, 28));
        send.setTextColor(MainActivity.BG); send.setContentDescription("Отправить выбранные медиа");
        bottom.addView(send, new LinearLayout.LayoutParams(activity.dp(54), activity.dp(50)));
        send.setOnClickListener(v -> prepare());
        panel.addView(bottom);
        // Sets the initial status text, the badge and the disabled send button before anything is
        // selected.
        update();
        dialog.setContentView(backdrop);
        // Cleanup for every way the dialog closes. Bumping loadVersion discards a load still in
        // flight. shutdownNow stops thumbnail work, and after that thumb() schedules nothing more.
        // When nothing was delivered, the upload callback gets null and is released, and the
        // temporary files are deleted. A camera file still pending is always removed.
        dialog.setOnDismissListener(d -> {
            loadVersion++;
            if (preparation != null) preparation.cancel();
            workers.shutdownNow();
            cache.evictAll();
            if (!delivered && host.upload != null) { host.upload.onReceiveValue(null); host.upload = null; }
            if (!delivered) temporary.forEach(File::delete);
            if (cameraFile != null) cameraFile.delete();
            host.gallery = null;
        });
        Window w = dialog.getWindow();
        w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        w.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        w.setDimAmount(.45f);
        w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();
        w.setLayout(-1, -1);
        // Without access, the permission request is started instead; its outcome goes through
        // permission().
        if (hasAccess()) load(); else requestAccess();
    }

    /**
     * Borderless text button with no minimum width; the 22 sp size is a default that callers may
     * shrink.
     */
    Button small(String text) {
        Button b = new Button(activity); b.setText(text); b.setAllCaps(false);
        b.setTextColor(MainActivity.TEXT); b.setTextSize(22); b.setMinWidth(0); b.setMinimumWidth(0);
        b.setPadding(0, 0, 0, 0); b.setBackgroundColor(Color.TRANSPARENT); return b;
    }

    boolean granted(String p) { return activity.checkSelfPermission(p) == PackageManager.PERMISSION_GRANTED; }
    /**
     * On API 33 and later, any one of the image, video or (from 34) partial-selection grants is
     * enough. With only the partial grant, the media store query returns just the items the user
     * picked. Older versions check the legacy storage permission.
     */
    boolean hasAccess() {
        return Build.VERSION.SDK_INT >= 33 ? granted(Manifest.permission.READ_MEDIA_IMAGES)
                || granted(Manifest.permission.READ_MEDIA_VIDEO)
                || (Build.VERSION.SDK_INT >= 34 && granted("android.permission.READ_MEDIA_VISUAL_USER_SELECTED"))
                : granted(Manifest.permission.READ_EXTERNAL_STORAGE);
    }
    /**
     * Asks for the same set that hasAccess() accepts on each API level, always under the ACCESS
     * code.
     */
    void requestAccess() {
        if (Build.VERSION.SDK_INT >= 34) activity.requestPermissions(new String[]{
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                "android.permission.READ_MEDIA_VISUAL_USER_SELECTED"}, ACCESS);
        else if (Build.VERSION.SDK_INT >= 33) activity.requestPermissions(new String[]{
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO}, ACCESS);
        else activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, ACCESS);
    }
    /**
     * Outcome of the access request: either load, or explain that the file picker still works
     * without access.
     */
    void permission() {
        if (hasAccess()) load();
        else detail.setText("Можно выбрать файлы через «Файл» без доступа к галерее");
    }

    /**
     * The query runs on a fresh thread, while the version check runs back on the UI thread. Any
     * exception is swallowed, and whatever rows were read, possibly none, are still posted.
     */
    void load() {
        int version = ++loadVersion;
        new Thread(() -> {
            ArrayList<Item> loaded = new ArrayList<>();
            // Only image and video rows are read, newest first, with _ID breaking ties between
            // equal timestamps.
            try (Cursor c = activity.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                    new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DISPLAY_NAME,
                            MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Files.FileColumns.DATE_ADDED,
                            MediaStore.Files.FileColumns.BUCKET_ID, MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
                            MediaStore.Files.FileColumns.MEDIA_TYPE},
                    MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                            + " OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "="
                            + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, null,
                    MediaStore.Files.FileColumns.DATE_ADDED + " DESC, " + MediaStore.Files.FileColumns._ID + " DESC")) {
                // Columns are read by position, so the indices must follow the projection order
                // above.
                while (c != null && c.moveToNext()) {
                    boolean video = c.getInt(6) == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
                    Uri base = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                            : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    // The content URI is rebuilt under the image or video collection from _ID.
                    // DATE_ADDED is in seconds, so 86,400 becomes 86,400,000 ms. A null MIME type
                    // falls back to video/mp4 or image/jpeg.
                    Item item = new Item(ContentUris.withAppendedId(base, c.getLong(0)), c.getString(1),
                            c.getString(2) == null ? video ? "video/mp4" : "image/jpeg" : c.getString(2),
                            c.getLong(3) * 1000L);
                    item.bucketId = c.getString(4) == null ? "other" : c.getString(4); item.bucket = c.getString(5) == null ? "Другие" : c.getString(5);
                    loaded.add(item);
                }
            } catch (Exception ignored) {}
            activity.runOnUiThread(() -> {
                // Drops a result that a newer load or a dismissal has superseded.
                if (version != loadVersion || !dialog.isShowing()) return;
                // Files imported through the picker survive a reload.
                for (Item item : all)
                    if (item.bucketId.equals("imported")) loaded.add(0, item);
                all.clear(); all.addAll(loaded); filter();
            });
        }, "GarlarenGallery").start();
    }

    /**
     * Rebuilds shown from all. Since && binds tighter than ||, an item passes if the album is
     * empty, or the album is "videos" and the item is a video, or the album equals its bucket id.
     */
    void filter() {
        shown.clear();
        for (Item item : all) {
            if (album.isEmpty() || album.equals("videos") && item.mime.startsWith("video/") || album.equals(item.bucketId)) shown.add(item);
        }
        adapter.notifyDataSetChanged(); update();
    }

    /**
     * Switches the panel to MATCH_PARENT height; nothing sets it back.
     */
    void expand() {
        expanded = true;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) panel.getLayoutParams();
        lp.height = -1; panel.setLayoutParams(lp);
    }

    /**
     * Numbers follow insertion order. With A, B and C selected as 1, 2 and 3, removing A renumbers
     * B to 1 and C to 2. An eleventh pick is refused with a toast.
     */
    void toggle(Item item) {
        if (preparing) return;
        if (selected.containsKey(item.key())) selected.remove(item.key());
        else {
            if (selected.size() >= 10) { activity.toast("За один раз можно выбрать до 10 файлов"); return; }
            selected.put(item.key(), item);
        }
        adapter.notifyDataSetChanged(); update();
    }

    void update() {
        if (detail == null) return;
        // With two items, SD on and grouping off, this reads "Выбрано: 2 · SD · Раздельно". The
        // original-files label takes precedence over SD or HD, and during preparation the whole
        // line is replaced.
        detail.setText(preparing ? "Подготавливаем медиа…" :
                (selected.isEmpty() ? "Выбери фото или видео" : "Выбрано: " + selected.size()) + " · " + (document ? "Оригиналы" : sd ? "SD" : "HD")
                        + (spoiler ? " · Спойлер" : "") + (!group ? " · Раздельно" : ""));
        ((IconButton) send).badge(selected.size());
        send.setEnabled(!selected.isEmpty() && !preparing);
        caption.setEnabled(!preparing);
    }

    /**
     * Generic list chooser that passes the tapped row's index to the callback after closing the
     * window; it is focusable, so an outside tap closes it.
     */
    void popup(View anchor, List<String> labels, IntConsumer callback) {
        LinearLayout menu = activity.column();
        menu.setPadding(activity.dp(6), activity.dp(8), activity.dp(6), activity.dp(8));
        menu.setBackground(activity.bg(0xff293d36, 20));
        ScrollView scroll = new ScrollView(activity); scroll.addView(menu);
        // Width is 325 dp, or the screen width minus 24 dp when that is smaller.
        int width = Math.min(activity.dp(325), activity.getResources().getDisplayMetrics().widthPixels - activity.dp(24));
        PopupWindow window = new PopupWindow(scroll, width, -2, true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setElevation(activity.dp(12)); window.setOutsideTouchable(true);
        for (int i = 0; i < labels.size(); i++) {
            TextView row = activity.text(labels.get(i), 16, MainActivity.TEXT);
            row.setPadding(activity.dp(14), activity.dp(17), activity.dp(14), activity.dp(17));
            int selectedIndex = i;
            row.setOnClickListener(v -> { window.dismiss(); callback.accept(selectedIndex); });
            menu.addView(row);
        }
        // About 56 dp per row plus 16 dp of padding, so 4 rows ask for 240 dp, capped at 72% of
        // the screen height.
        int visibleHeight = labels.size() * 56 + 16;
        window.setHeight(Math.min(activity.dp(visibleHeight), (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.72)));
        window.showAsDropDown(anchor, 0, 0, Gravity.RIGHT);
    }

    /**
     * Rows are "All media" and "All videos" first, then the buckets in the order they first appear
     * in all; choosing one refilters the grid and scrolls back to the top.
     */
    void albums(View anchor) {
        LinkedHashMap<String, String> names = new LinkedHashMap<>();
        LinkedHashMap<String, Integer> counts = new LinkedHashMap<>();
        names.put("", "Все медиа"); names.put("videos", "Все видео"); counts.put("", all.size());
        for (Item item : all) {
            // counts.getOrDefault lets a bucket, or the video row, start from zero; a row with no
            // videos shows 0.
            names.put(item.bucketId, item.bucket); counts.put(item.bucketId, counts.getOrDefault(item.bucketId, 0) + 1);
            if (item.mime.startsWith("video/")) counts.put("videos", counts.getOrDefault("videos", 0) + 1);
        }
        ArrayList<String> ids = new ArrayList<>(names.keySet()), labels = new ArrayList<>();
        for (String id : ids) labels.add(names.get(id) + "  " + counts.getOrDefault(id, 0));
        popup(anchor, labels, index -> { album = ids.get(index); heading.setText(names.get(album)); filter(); grid.setSelection(0); });
    }

    /**
     * Maps each month label to the first position in shown where it occurs, so the labels run
     * newest first and a choice scrolls to that month's newest item.
     */
    void months(View anchor) {
        LinkedHashMap<String, Integer> positions = new LinkedHashMap<>();
        SimpleDateFormat format = new SimpleDateFormat("LLLL yyyy", Locale.forLanguageTag("ru"));
        for (int i = 0; i < shown.size(); i++) positions.putIfAbsent(format.format(new Date(shown.get(i).date)), i);
        ArrayList<String> labels = new ArrayList<>(positions.keySet());
        popup(anchor, labels, index -> grid.setSelection(positions.get(labels.get(index))));
    }

    /**
     * Row indices are fixed: 0 preview, 1 originals, 2 grouping, 3 spoiler, 4 quality, 5 open in
     * another app. Labels carry a check mark when the option is on.
     */
    void menu(View anchor) {
        popup(anchor, Arrays.asList("◉  Просмотреть сообщение",
                (document ? "✓" : "▧") + "  Отправить без сжатия",
                (!group ? "✓" : "▤") + "  Отправить без группировки",
                (spoiler ? "✓" : "◌") + "  Скрыть под спойлер",
                sd ? "HD  Отправить в HD-качестве" : "SD  Отправить в SD-качестве",
                "↗  Открыть в…"), index -> {
            if (preparing) return;
            if (index == 0) { preview(); return; }
            if (index == 5) { external(); return; }
            if (index == 1) document = !document;
            else if (index == 2) group = !group; else if (index == 3) spoiler = !spoiler;
            else if (index == 4) { sd = !sd; document = false; }
            update();
        });
    }

    /**
     * Shows the selected items in send order with their thumbnails, options and caption; it uses
     * the same thumbnail pool and cache, so it shows no new thumbnails once the gallery has been
     * dismissed.
     */
    void preview() {
        if (selected.isEmpty()) { activity.toast("Сначала выбери фото или видео"); return; }
        Dialog d = new Dialog(activity, R.style.DialogTheme);
        LinearLayout shell = activity.column();
        shell.setPadding(activity.dp(14), activity.dp(16), activity.dp(14), activity.dp(16));
        shell.setBackground(activity.bg(MainActivity.BG, 24));
        shell.addView(activity.text("Предпросмотр сообщения", 21, MainActivity.TEXT));
        ScrollView body = new ScrollView(activity);
        LinearLayout content = activity.column(); body.addView(content);
        shell.addView(body, new LinearLayout.LayoutParams(-1, 0, 1));
        for (Item item : selected.values()) {
            ImageView image = new ImageView(activity); image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setBackground(activity.bg(0xff304638, 17));
            // Tiles are 160 dp high when grouped and 210 dp when sent separately.
            content.addView(image, new LinearLayout.LayoutParams(-1, activity.dp(group ? 160 : 210)));
            thumb(item, image);
            TextView label = activity.text((document ? "Файл · " : "") + item.name + (spoiler ? " · Спойлер" : ""),
                    12, MainActivity.MUTED); label.setPadding(0, activity.dp(5), 0, activity.dp(12));
            content.addView(label);
        }
        content.addView(activity.text(caption.getText().toString(), 16, MainActivity.TEXT));
        Button back = activity.button("Вернуться к выбору", false); shell.addView(back);
        back.setOnClickListener(v -> d.dismiss());
        d.setContentView(shell); d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); d.show();
        d.getWindow().setLayout(activity.getResources().getDisplayMetrics().widthPixels - activity.dp(24), (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.8));
    }

    /**
     * System document picker for any type with multiple selection allowed; the result is expected
     * under FILES, and a launch failure only shows a toast.
     */
    void external() {
        try {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT).setType("*/*")
                    .addCategory(Intent.CATEGORY_OPENABLE).putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            activity.startActivityForResult(intent, FILES);
        } catch (Exception e) { activity.toast("Не удалось открыть выбор файлов"); }
    }
    /**
     * Takes either a multi-item ClipData or a single data URI. Each file becomes an "imported"
     * item at the front of all with the current time, so it sorts as the newest.
     */
    void importResult(Intent intent) {
        if (intent == null) return;
        ArrayList<Uri> uris = new ArrayList<>();
        if (intent.getClipData() != null)
            for (int i = 0; i < intent.getClipData().getItemCount(); i++) uris.add(intent.getClipData().getItemAt(i).getUri());
        else if (intent.getData() != null) uris.add(intent.getData());
        for (Uri uri : uris) {
            // When the display-name query fails or returns nothing, the name stays "Файл"; an
            // unknown type becomes application/octet-stream.
            String name = "Файл", mime = activity.getContentResolver().getType(uri);
            try (Cursor c = activity.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (c != null && c.moveToFirst()) name = c.getString(0);
            } catch (Exception ignored) {}
            Item item = new Item(uri, name, mime == null ? "application/octet-stream" : mime, System.currentTimeMillis());
            item.bucketId = "imported"; item.bucket = "Выбранные файлы";
            all.add(0, item);
            // Imports past the 10-item limit are still listed but not selected.
            if (selected.size() < 10) selected.put(item.key(), item);
        }
        // Resets to the all-media album so the new imports are visible.
        album = ""; filter();
    }
    void camera() {
        // Without the camera permission, the request is made and nothing else; the capture starts
        // only when this method runs again after the permission is granted.
        if (!granted(Manifest.permission.CAMERA)) {
            activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION);
            return;
        }
        try {
            // The shot goes to an empty temp file in the cache directory, shared through the app's
            // FileProvider with read and write grants so the camera app can write to it.
            cameraFile = File.createTempFile("capture-", ".jpg", activity.getCacheDir());
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".media", cameraFile);
            activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION),
                    CAMERA);
        } catch (Exception e) { activity.toast("Камера недоступна"); }
    }
    void cameraResult(int result) {
        // A cancelled capture leaves an empty temp file, which goes at once.
        if (result != Activity.RESULT_OK && cameraFile != null) { cameraFile.delete(); cameraFile = null; }
        if (result != Activity.RESULT_OK || cameraFile == null) return;
        // The FileProvider URI of the finished shot is imported like a picked file, which also
        // selects it if there is room.
        Uri stable = FileProvider.getUriForFile(activity, activity.getPackageName() + ".media", cameraFile);
        importResult(new Intent().setData(stable));
        // Moving the file into temporary and clearing cameraFile means dismissal keeps it once
        // delivered instead of always deleting it.
        temporary.add(cameraFile); cameraFile = null;
    }

    /**
     * Does nothing during preparation, with an empty selection, or without a web view. A copy of
     * the selection is taken so later changes cannot alter the running chain.
     */
    void prepare() {
        if (preparing || selected.isEmpty() || host.web == null) return;
        preparing = true; update();
        prepareNext(new ArrayList<>(selected.values()), 0, new JSONArray(), new ArrayList<>());
    }

    /**
     * Prepares one item per call, and each success callback starts the next, so the items are
     * processed strictly in order. metadata and uris grow together, so the i-th file entry
     * describes the i-th URI.
     */
    void prepareNext(ArrayList<Item> items, int index, JSONArray metadata, ArrayList<Uri> uris) {
        // If the dialog closed or the host switched pair mid-chain, dismissing runs the normal
        // cleanup and nothing is delivered.
        if (!dialog.isShowing() || !host.pairId.equals(pair)) { dialog.dismiss(); return; }
        // All items are done. The quality is "original" for documents, otherwise "sd" or "hd".
        if (index == items.size()) {
            JSONObject options = TogetherService.json("sendNow", true, "caption", caption.getText().toString(),
                    "group", group, "spoiler", spoiler, "asDocument", document,
                    "quality", document ? "original" : sd ? "sd" : "hd", "files", metadata);
            // Options are written into the page first, and the URIs are handed over only in the
            // completion callback, after the pair has been checked again; the dialog closes either
            // way.
            host.web.evaluateJavascript("window.__attachmentOptions=" + options.toString(), ignored -> {
                if (host.upload != null && host.pairId.equals(pair)) {
                    delivered = true;
                    host.upload.onReceiveValue(uris.toArray(new Uri[0]));
                    host.upload = null;
                }
                dialog.dismiss();
            });
            return;
        }
        Item item = items.get(index);
        detail.setText("Подготовка " + (index + 1) + " из " + items.size() + " · " + item.name);
        // Anything that is not a photo or video is always sent as the original file.
        boolean original = document || (!item.mime.startsWith("image/") && !item.mime.startsWith("video/"));
        // Each step replaces this field, so dismissal cancels only the preparation currently
        // running.
        preparation = new MediaPreparation(activity);
        preparation.prepare(item.uri, item.mime, item.name, original, sd, new MediaPreparation.Result() {
            @Override public void ready(File output, String mime, String name) {
                temporary.add(output);
                uris.add(FileProvider.getUriForFile(activity, activity.getPackageName() + ".media", output));
                metadata.put(TogetherService.json("name", name, "mime", mime));
                prepareNext(items, index + 1, metadata, uris);
            }
            // Failure ends the chain, unlocks the controls and keeps the selection so the user can
            // retry. Outputs already prepared stay in temporary.
            @Override public void failed(String message) { preparing = false; update(); activity.toast(message); }
        });
    }

    /**
     * The key is stored in the view's tag so a late result can check that the cell still shows
     * this item. A cache hit is applied at once.
     */
    void thumb(Item item, ImageView view) {
        view.setTag(item.key());
        Bitmap cached = cache.get(item.key());
        if (cached != null) { view.setImageBitmap(cached); return; }
        // Clears the old image so a reused cell does not show the previous item while loading.
        view.setImageDrawable(null);
        // After dismissal the pool is shut down, and the cell simply stays blank.
        if (workers.isShutdown()) return;
        workers.execute(() -> {
            Bitmap bitmap = null;
            try {
                // API 29 and later ask the resolver for a 320×320 thumbnail. Older versions decode
                // images at one eighth per side, so 4000×3000 becomes 500×375, and take a frame
                // from videos.
                if (Build.VERSION.SDK_INT >= 29)
                    bitmap = activity.getContentResolver().loadThumbnail(item.uri, new android.util.Size(320, 320), null);
                else if (item.mime.startsWith("image/")) {
                    BitmapFactory.Options o = new BitmapFactory.Options(); o.inSampleSize = 8;
                    try (InputStream in = activity.getContentResolver().openInputStream(item.uri)) {
                        bitmap = BitmapFactory.decodeStream(in, null, o);
                    }
                } else if (item.mime.startsWith("video/")) {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        retriever.setDataSource(activity, item.uri); bitmap = retriever.getFrameAtTime();
                        if (bitmap != null) {
                            // The longer side becomes 240 and the frame keeps its shape.
                            float scale = 240f / Math.max(bitmap.getWidth(), bitmap.getHeight());
                            // For a 1920×1080 frame the scale is 0.125, giving 240×135; the full
                            // frame is recycled when a new bitmap was made.
                            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
                            if (scaled != bitmap) bitmap.recycle();
                            bitmap = scaled;
                        }
                    } finally { retriever.release(); }
                }
            } catch (Exception | OutOfMemoryError ignored) {}
            // LruCache synchronises internally, so the worker can store the result directly.
            // Failures, including out-of-memory, store nothing and are tried again on the next
            // bind.
            if (bitmap != null) {
                cache.put(item.key(), bitmap);
                Bitmap ready = bitmap;
                // Recycled cells may already show another item.
                activity.runOnUiThread(() -> { if (item.key().equals(view.getTag())) view.setImageBitmap(ready); });
            }
        });
    }

    /**
     * Does nothing if open() never ran; otherwise it goes through the same dismiss cleanup.
     */
    void close() { if (dialog != null) dialog.dismiss(); }
    /**
     * Only the outer FrameLayout of a cell is reused; its children are removed and rebuilt on
     * every bind, and each item's id is its position.
     */
    class Adapter extends BaseAdapter {
        public int getCount() { return shown.size(); }
        public Object getItem(int position) { return shown.get(position); }
        public long getItemId(int position) { return position; }
        public View getView(int position, View reused, ViewGroup parent) {
            Item item = shown.get(position);
            FrameLayout cell = reused instanceof FrameLayout ? (FrameLayout) reused : new FrameLayout(activity);
            cell.removeAllViews();
            // Square cells: the two 2 dp gaps are subtracted before dividing by 3, so 1080 px at
            // density 3 gives (1080 − 12) / 3 = 356 px.
            int width = (activity.getResources().getDisplayMetrics().widthPixels - activity.dp(4)) / 3;
            AbsListView.LayoutParams lp = cell.getLayoutParams() instanceof AbsListView.LayoutParams
                    ? (AbsListView.LayoutParams) cell.getLayoutParams() : new AbsListView.LayoutParams(-1, width);
            lp.width = -1; lp.height = width; cell.setLayoutParams(lp);
            ImageView image = new ImageView(activity); image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setBackgroundColor(0xff111a19); cell.addView(image, new FrameLayout.LayoutParams(-1, -1));
            thumb(item, image);
            TextView check = activity.text("", 15, Color.WHITE); check.setGravity(Gravity.CENTER);
            // The number in the check circle is the item's position in insertion order plus one;
            // unselected items get an empty outlined circle.
            ArrayList<String> order = new ArrayList<>(selected.keySet());
            int selectedIndex = order.indexOf(item.key());
            check.setText(selectedIndex < 0 ? "" : String.valueOf(selectedIndex + 1));
            GradientDrawable dot = activity.bg(selectedIndex < 0 ? 0x33000000 : MainActivity.GREEN, 18);
            if (selectedIndex < 0) dot.setStroke(activity.dp(2), Color.WHITE);
            check.setBackground(dot); check.setTextColor(selectedIndex < 0 ? Color.WHITE : MainActivity.BG);
            FrameLayout.LayoutParams clp = new FrameLayout.LayoutParams(activity.dp(29), activity.dp(29), Gravity.TOP | Gravity.RIGHT);
            clp.setMargins(0, activity.dp(7), activity.dp(7), 0); cell.addView(check, clp);
            if (item.mime.startsWith("video/")) {
                ImageView play = new ImageView(activity); play.setImageResource(R.drawable.ui_play);
                play.setColorFilter(Color.WHITE);
                FrameLayout.LayoutParams plp = new FrameLayout.LayoutParams(activity.dp(16), activity.dp(16), Gravity.BOTTOM | Gravity.LEFT);
                plp.setMargins(activity.dp(7), 0, 0, activity.dp(7)); cell.addView(play, plp);
            }
            cell.setContentDescription(item.name + (selectedIndex >= 0 ? ", выбрано " + (selectedIndex + 1) : ""));
            cell.setOnClickListener(v -> toggle(item));
            // A long press selects the item if it is not yet selected, which the 10-item limit can
            // refuse, and then always opens the preview.
            cell.setOnLongClickListener(v -> { if (!selected.containsKey(item.key())) toggle(item); preview(); return true; });
            return cell;
        }
    }
}
