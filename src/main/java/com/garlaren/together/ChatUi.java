/*
 * Builds the chat screens: the friend list with a search box, and the header bar of an open
 * conversation, both read from the JSON state of TogetherService.instance. showList creates the
 * search field and row container, and refresh rebuilds the rows only when the friends array or the
 * filter text has changed, using signature as the cache key. header creates the partner bar, whose
 * name, avatar letter and status line refreshHeader keeps current, showing typing, last seen or
 * connecting. typing marks the partner as typing for six seconds, and header actions run
 * JavaScript in the classic web view through script.
 */
package com.garlaren.together;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

final class ChatUi {
    final MainActivity a;
    LinearLayout rows;
    /**
     * Cache key of the last rendered list; the empty string forces the next refresh to rebuild.
     */
    String signature = "";
    String filter = "";
    /**
     * Uptime deadline in milliseconds for the typing status; typingPair holds the pair id at the
     * time of the event, so typing is not shown for a different pair.
     */
    long typingUntil;
    String typingPair = "";
    TextView contactName, contactStatus;
    FrameLayout contactAvatar;
    TypingDots dots;

    ChatUi(MainActivity activity) { a = activity; dots = new TypingDots(activity.getResources().getDisplayMetrics().density); }

    /**
     * With active true at uptime 10000, the deadline is 16000 and the recheck at 16100 finds it
     * passed and drops the status; a newer typing event extends the deadline, so an older recheck
     * finds it still pending.
     */
    void typing(boolean active) { typingUntil = active ? SystemClock.uptimeMillis() + 6_000 : 0; typingPair = a.classic == null ? "" : a.classic.pairId; refreshHeader(); if (active) a.handler.postDelayed(this::refreshHeader, 6_100); }

    TextView avatar(String name, int size) {
        // A blank name shows a heart; otherwise the first letter is uppercased in the Russian
        // locale, with text size a third of the avatar size.
        TextView avatar = a.text(name.trim().isEmpty() ? "♡" : name.trim().substring(0, 1).toUpperCase(new Locale("ru")), size / 3, MainActivity.GREEN);
        avatar.setTypeface(null, Typeface.BOLD);
        avatar.setGravity(Gravity.CENTER);
        avatar.setBackground(new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{0xff4b6a43, 0xff213f37}));
        ((GradientDrawable) avatar.getBackground()).setCornerRadius(a.dp(size / 2f));
        return avatar;
    }

    void showList(LinearLayout list) {
        // Cleared because rows is replaced below and must be filled even if the data is unchanged.
        signature = "";
        LinearLayout search = new LinearLayout(a);
        search.setGravity(Gravity.CENTER_VERTICAL);
        search.setPadding(a.dp(12), 0, a.dp(12), a.dp(6));
        EditText input = new EditText(a);
        input.setSingleLine(true);
        input.setTextColor(MainActivity.TEXT);
        input.setHintTextColor(MainActivity.MUTED);
        input.setTextSize(15);
        input.setHint("Поиск переписки");
        input.setBackground(a.bg(0xff1d2a2a, 22));
        input.setPadding(a.dp(17), 0, a.dp(12), 0);
        // Restores the previous filter; the listener is added only afterwards, so this setText
        // does not trigger a refresh.
        input.setText(filter);
        search.addView(input, new LinearLayout.LayoutParams(0, a.dp(44), 1));
        IconButton add = new IconButton(a, "edit", "Добавить друга по коду");
        add.setTextColor(MainActivity.GREEN);
        search.addView(add, new LinearLayout.LayoutParams(a.dp(50), a.dp(44)));
        add.setOnClickListener(v -> a.pairDialog());
        list.addView(search);
        ScrollView scroll = new ScrollView(a);
        scroll.setFillViewport(true);
        rows = a.column();
        scroll.addView(rows);
        // Width matches the parent, and weight 1 with zero height gives the list all the height
        // left under the search bar.
        list.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1));
        input.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filter = s.toString();
                signature = "";
                refresh();
            }

            public void afterTextChanged(Editable s) {}
        });
        refresh();
    }

    View header() {
        LinearLayout bar = new LinearLayout(a);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0xff1d2a2a);
        bar.setPadding(a.dp(3), a.dp(5), a.dp(3), a.dp(5));
        IconButton back = new IconButton(a, "back", "Назад к чатам");
        bar.addView(back, new LinearLayout.LayoutParams(a.dp(46), a.dp(48)));
        back.setOnClickListener(v -> a.closeConversation());
        String name = partnerName();
        // With no service or no partner, the avatar gets an empty id and version 0.
        JSONObject partner = TogetherService.instance == null ? null : TogetherService.instance.state.optJSONObject("partner");
        contactAvatar = ProfileUi.avatar(a, name, partner == null ? "" : partner.optString("id"), partner == null ? 0 : partner.optLong("avatarVersion"), 42);
        bar.addView(contactAvatar, new LinearLayout.LayoutParams(a.dp(42), a.dp(42)));
        LinearLayout text = a.column();
        text.setPadding(a.dp(12), 0, 0, 0);
        contactName = a.text(name, 18, MainActivity.TEXT);
        contactName.setTypeface(null, Typeface.BOLD);
        contactName.setSingleLine(true);
        contactName.setEllipsize(TextUtils.TruncateAt.END);
        contactStatus = a.text("", 12, MainActivity.MUTED);
        contactStatus.setPadding(0, a.dp(4), 0, 0);
        text.addView(contactName);
        text.addView(contactStatus);
        bar.addView(text, new LinearLayout.LayoutParams(0, -2, 1));
        IconButton call = new IconButton(a, "phone", "Позвонить");
        bar.addView(call, new LinearLayout.LayoutParams(a.dp(44), a.dp(48)));
        // The && guard calls the page's function only if it is defined.
        call.setOnClickListener(v -> script("window.GarlarenCall&&window.GarlarenCall()"));
        IconButton more = new IconButton(a, "more", "Действия чата");
        bar.addView(more, new LinearLayout.LayoutParams(a.dp(38), a.dp(48)));
        // The title reads the partner name at click time, not when the header was built.
        more.setOnClickListener(v -> new AlertDialog.Builder(a).setTitle(partnerName())
                .setItems(new String[]{"Поиск в переписке", "Очистить переписку", "Настройки"}, (d, option) -> {
                    if (option == 0) script("window.GarlarenChatSearch()");
                    if (option == 1) script("window.GarlarenClearChat()");
                    if (option == 2) a.settings();
                }).show());
        refreshHeader();
        return bar;
    }

    void script(String source) { if (a.classic != null && a.classic.web != null) a.classic.web.evaluateJavascript(source, null); }
    String partnerName() { JSONObject partner = TogetherService.instance == null ? null : TogetherService.instance.state.optJSONObject("partner"); return partner == null ? "Переписка" : partner.optString("name", "Друг"); }

    void refreshHeader() {
        // Does nothing until header has created the views.
        if (contactName == null) return;
        TogetherService service = TogetherService.instance;
        JSONObject partner = service == null ? null : service.state.optJSONObject("partner");
        if (contactAvatar != null && partner != null) ProfileUi.bind(a, contactAvatar, partner.optString("id"), partner.optLong("avatarVersion"));
        contactName.setText(partnerName());
        // The letter follows the partner as ProfileUi.avatar draws it; the header may predate the selection.
        String name = partnerName();
        if (contactAvatar != null) ((TextView) contactAvatar.getChildAt(0)).setText(name.isEmpty() ? "♡" : name.substring(0, 1).toUpperCase());
        boolean online = service != null && service.online;
        // Typing shows only when the chat is visible, the service is online, the current pair
        // matches the typing event's pair and the deadline has not passed.
        boolean writing = a.chatVisible && online && service.state.optString("pairId").equals(typingPair)
                && typingUntil > SystemClock.uptimeMillis();
        // Priority is typing first, then last seen while online, then the connecting text.
        contactStatus.setText(writing ? "печатает" : online ? LastSeen.text(partner) : "Подключаемся…");
        contactStatus.setTextColor(writing ? MainActivity.GREEN : MainActivity.MUTED);
        if (writing) { contactStatus.setCompoundDrawables(dots, null, null, null); contactStatus.setCompoundDrawablePadding(a.dp(3)); dots.start(); }
        else { dots.stop(); contactStatus.setCompoundDrawables(null, null, null, null); }
    }

    void refresh() {
        // An open conversation needs only its header updated; the list rows are not on screen.
        if (a.conversation) { refreshHeader(); return; }
        if (rows == null) return;
        JSONArray friends = TogetherService.instance == null ? null : TogetherService.instance.state.optJSONArray("friends");
        // The friends array's JSON text plus the filter; a null array gives "null", and the same
        // array with the same filter skips the rebuild.
        String key = String.valueOf(friends) + filter;
        if (key.equals(signature)) return;
        signature = key;
        rows.removeAllViews();
        ArrayList<JSONObject> visible = new ArrayList<>();
        if (friends != null) for (int index = 0; index < friends.length(); index++) {
            JSONObject friend = friends.optJSONObject(index);
            // Case-insensitive substring match in the Russian locale; an empty filter matches
            // every friend with an object entry.
            if (friend != null && friend.optString("name").toLowerCase(new Locale("ru"))
                    .contains(filter.toLowerCase(new Locale("ru")))) visible.add(friend);
        }
        // Newest conversation first; a missing lastAt counts as 0 and sorts last.
        visible.sort((left, right) -> Long.compare(right.optLong("lastAt"), left.optLong("lastAt")));
        for (JSONObject friend : visible) {
            LinearLayout row = new LinearLayout(a);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(a.dp(16), a.dp(11), a.dp(14), a.dp(11));
            row.addView(ProfileUi.avatar(a, friend.optString("name"), friend.optString("id"), friend.optLong("avatarVersion"), 54),
                    new LinearLayout.LayoutParams(a.dp(54), a.dp(54)));
            LinearLayout text = a.column();
            text.setPadding(a.dp(14), 0, a.dp(9), 0);
            TextView name = a.text(friend.optString("name"), 17, MainActivity.TEXT);
            name.setTypeface(null, Typeface.BOLD);
            name.setSingleLine(true);
            name.setEllipsize(TextUtils.TruncateAt.END);
            TextView preview = a.text("", 14, MainActivity.MUTED);
            preview.setSingleLine(true);
            preview.setEllipsize(TextUtils.TruncateAt.END);
            preview.setPadding(0, a.dp(7), 0, 0);
            String last = friend.optString("lastMessage");
            // Own last messages get the "Вы: " prefix; an empty last message shows a prompt to
            // start chatting.
            preview.setText(EmojiArt.text(a, last.isEmpty() ? "Начните переписку" : (friend.optBoolean("lastMine") ? "Вы: " : "") + last, a.dp(17)));
            text.addView(name);
            text.addView(preview);
            row.addView(text, new LinearLayout.LayoutParams(0, -2, 1));
            LinearLayout meta = a.column();
            meta.setGravity(Gravity.RIGHT);
            long lastAt = friend.optLong("lastAt");
            // A lastAt of 0 or less leaves the time blank.
            meta.addView(a.text(lastAt > 0 ? a.time.format(new Date(lastAt)) : "", 11, MainActivity.MUTED));
            int unread = friend.optInt("unread");
            if (unread > 0) {
                // Counts above 99 are capped, so 150 shows "99+".
                TextView badge = a.text(unread > 99 ? "99+" : String.valueOf(unread), 12, MainActivity.BG);
                badge.setGravity(Gravity.CENTER);
                badge.setTypeface(null, Typeface.BOLD);
                badge.setBackground(a.bg(MainActivity.GREEN, 20));
                LinearLayout.LayoutParams badgeParams = new LinearLayout.LayoutParams(a.dp(25), a.dp(25));
                badgeParams.topMargin = a.dp(7);
                meta.addView(badge, badgeParams);
            }
            row.addView(meta);
            row.setOnClickListener(v -> {
                a.sounds.play("chat");
                // Opens the conversation by the friend's pairId, not by its id.
                a.openConversation(friend.optString("pairId"));
            });
            rows.addView(row, new LinearLayout.LayoutParams(-1, a.dp(82)));
            View line = new View(a);
            line.setBackgroundColor(0x12aac8b1);
            LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(-1, 1);
            // An indent of 84 dp equals the 16 dp row padding plus the 54 dp avatar plus the 14 dp
            // text padding, so the divider starts under the name.
            lineParams.leftMargin = a.dp(84);
            rows.addView(line, lineParams);
        }
        // The empty message depends on the filter: an invitation to add a friend with no filter,
        // "not found" otherwise.
        if (visible.isEmpty()) {
            TextView empty = a.text(filter.isEmpty()
                    ? "Здесь будут ваши переписки\n\nДобавь друга по личному коду"
                    : "Переписка не найдена", 16, MainActivity.MUTED);
            empty.setGravity(Gravity.CENTER);
            empty.setPadding(a.dp(25), a.dp(80), a.dp(25), a.dp(40));
            rows.addView(empty);
        }
    }
}
