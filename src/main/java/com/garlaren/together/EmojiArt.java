/*
 * Loads a bundled JSON emoji catalogue into static tables once, then serves entry and category
 * lists, a short usage-ranked list, decoded bitmaps, and text with emoji replaced by image spans.
 * init() fills the lists, the code map and the first-character index under the class lock. Every
 * public method except recordUse reaches init() first, either directly or through bitmap().
 * Decoded images are shared through an LRU cache keyed by asset file name. Usage counts live in
 * the service preferences under "emojiUses:" followed by the code.
 */
package com.garlaren.together;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.LruCache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class EmojiArt {
    /**
     * Seeds popular() and sets its length, so its result never holds more entries than this array.
     */
    public static final String[] DEFAULTS = {"\uD83D\uDC8B", "\u2764\uFE0F", "\uD83D\uDC49", "\uD83C\uDF46", "\uD83C\uDF51"};

    public static final class Entry {
        public final String emoji, file;
        public final int category;
        Entry(JSONObject item) {
            emoji = item.optString("emoji");
            file = item.optString("file");
            category = item.optInt("category");
        }
    }

    private static final ArrayList<Entry> entries = new ArrayList<>();
    /**
     * Maps each code, and also its form without U+FE0F, to its entry; a later entry with the same
     * code replaces an earlier one.
     */
    private static final HashMap<String, Entry> byCode = new HashMap<>();
    /**
     * Groups codes by their first UTF-16 char, so emoji that start with the same high surrogate
     * share one list, and text() scans only that list.
     */
    private static final HashMap<Character, ArrayList<String>> prefixes = new HashMap<>();
    private static final ArrayList<String> categories = new ArrayList<>();
    /**
     * The budget is 4 MiB of bitmap bytes, not an item count: a 72x72 image at 4 bytes per pixel
     * costs 20736 bytes, so about 200 fit.
     */
    private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        @Override protected int sizeOf(String key, Bitmap value) { return value.getByteCount(); }
    };

    /**
     * A non-empty entry list means loading already ran; synchronized stops two concurrent first
     * calls from both loading.
     */
    private static synchronized void init(Context context) {
        if (!entries.isEmpty()) return;
        try (InputStream input = context.getAssets().open("emoji/catalog.json");
            ByteArrayOutputStream output = new ByteArrayOutputStream()) {
            byte[] chunk = new byte[8192];
            int size;
            while ((size = input.read(chunk)) != -1) output.write(chunk, 0, size);
            JSONObject root = new JSONObject(output.toString("UTF-8"));
            JSONArray source = root.getJSONArray("emoji");
            JSONArray names = root.getJSONArray("categories");
            for (int i = 0; i < names.length(); i++) categories.add(names.getString(i));
            for (int i = 0; i < source.length(); i++) {
                Entry entry = new Entry(source.getJSONObject(i));
                entries.add(entry);
                addCode(entry.emoji, entry);
                // Text often leaves out the variation selector, so the stripped form is registered
                // too, pointing at the same entry and bitmap file.
                String withoutVs = entry.emoji.replace("\uFE0F", "");
                if (!withoutVs.equals(entry.emoji)) addCode(withoutVs, entry);
            }
            // Longest codes first so text() picks the longest match.
            for (ArrayList<String> list : prefixes.values()) {
                Collections.sort(list, (a, b) -> Integer.compare(b.length(), a.length()));
            }
        } catch (Exception e) {
            // A missing asset, malformed JSON or a missing key all reach whichever caller
            // triggered the load as one unchecked exception.
            throw new IllegalStateException("Emoji catalogue is missing", e);
        }
    }

    private static void addCode(String code, Entry entry) {
        byCode.put(code, entry);
        ArrayList<String> list = prefixes.get(code.charAt(0));
        if (list == null) {
            list = new ArrayList<>();
            prefixes.put(code.charAt(0), list);
        }
        if (!list.contains(code)) list.add(code);
    }

    public static List<Entry> entries(Context context) {
        init(context);
        return Collections.unmodifiableList(entries);
    }

    public static List<String> categories(Context context) {
        init(context);
        return Collections.unmodifiableList(categories);
    }

    /**
     * Candidates are the defaults plus every catalogue emoji used at least once, sorted by count
     * from high to low. The sort is stable, so with no usage the defaults come back in their own
     * order; one emoji used 3 times moves to the front and pushes the last default out.
     */
    public static List<String> popular(Context context) {
        init(context);
        SharedPreferences prefs = TogetherService.preferences(context);
        ArrayList<String> result = new ArrayList<>();
        for (String code : DEFAULTS) result.add(code);
        for (Entry entry : entries) {
            if (prefs.getLong("emojiUses:" + entry.emoji, 0) > 0 && !result.contains(entry.emoji)) {
                result.add(entry.emoji);
            }
        }
        Collections.sort(result, (a, b) -> Long.compare(
                prefs.getLong("emojiUses:" + b, 0), prefs.getLong("emojiUses:" + a, 0)));
        return new ArrayList<>(result.subList(0, Math.min(DEFAULTS.length, result.size())));
    }

    /**
     * Increments by reading and then writing, and apply() saves asynchronously; the code is not
     * checked against the catalogue.
     */
    public static void recordUse(Context context, String code) {
        SharedPreferences prefs = TogetherService.preferences(context);
        String key = "emojiUses:" + code;
        prefs.edit().putLong(key, prefs.getLong(key, 0) + 1).apply();
    }

    /**
     * Returns null for a code outside the catalogue or for an asset that cannot be opened or
     * decoded; failed decodes are not cached, so they are tried again.
     */
    public static Bitmap bitmap(Context context, String code) {
        init(context);
        Entry entry = byCode.get(code);
        if (entry == null) return null;
        Bitmap cached = cache.get(entry.file);
        if (cached != null) return cached;
        try (InputStream input = context.getAssets().open("emoji/" + entry.file)) {
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            if (bitmap != null) cache.put(entry.file, bitmap);
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }

    public static void draw(Context context, Canvas canvas, String code,
            float centerX, float centerY, float size, Paint paint) {
        Bitmap bitmap = bitmap(context, code);
        if (bitmap == null) return;
        paint.setFilterBitmap(true);
        // Scales into a square centred on the point: centre (100, 100) with size 40 gives the rect
        // from 80,80 to 120,120. The line above turns on filtering in the caller's paint.
        float half = size / 2f;
        canvas.drawBitmap(bitmap, null, new RectF(centerX - half, centerY - half,
                centerX + half, centerY + half), paint);
    }

    /**
     * Walks the string once, taking at each position the longest catalogue code that starts there
     * and covering it with an image span sizePx square; a character that starts no code moves the
     * walk on by one.
     */
    public static CharSequence text(Context context, String source, int sizePx) {
        init(context);
        SpannableString result = new SpannableString(source);
        int pos = 0;
        while (pos < source.length()) {
            String match = null;
            ArrayList<String> list = prefixes.get(source.charAt(pos));
            if (list != null) {
                for (String code : list) {
                    if (source.startsWith(code, pos)) { match = code; break; }
                }
            }
            if (match == null) { pos++; continue; }
            Bitmap bitmap = bitmap(context, match);
            if (bitmap != null) {
                BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                drawable.setBounds(0, 0, sizePx, sizePx);
                result.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE),
                        pos, pos + match.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Skips the whole match even when it has no bitmap, so shorter codes inside it are not
            // matched separately.
            pos += match.length();
        }
        return result;
    }
}
