package com.garlaren.together;

import java.util.Arrays;

/**
 * The sounds a user can pick and the events they are picked for. IDS and NAMES share their
 * indices, and so do EVENTS and TITLES. Every id other than "original" and "silent" has a raw
 * resource "tone_" + id; "original" plays the event's own file.
 */
public final class SoundCatalog {
    private SoundCatalog() {}

    public static final String[] IDS = {"original", "silent", "bell", "bird", "crystal", "double", "drop",
            "glass", "night", "soft", "space", "spring", "warm", "wave"};
    public static final String[] NAMES = {"Оригинальный", "Без звука", "Колокольчик", "Птица", "Кристалл",
            "Двойной", "Капля", "Стекло", "Ночь", "Мягкий", "Космос", "Весна", "Тёплый", "Волна"};

    public static final String[] EVENTS = {"notification", "voice", "call", "touch", "checkers_invite",
            "checkers_move", "reminder", "schedule", "buttons", "send", "connect", "disconnect", "mic",
            "radio", "record_start", "record_stop"};
    public static final String[] TITLES = {"Сообщения", "Голосовые сообщения", "Звонки", "Касания",
            "Приглашения в игры", "Ходы в шашках", "Напоминания графика", "График дня", "Звуки кнопок",
            "Отправка сообщения", "Подключение к разговору", "Отключение от разговора", "Микрофон",
            "Рация", "Начало записи", "Конец записи"};
    /** The event's own file, played for "original"; parallel to EVENTS. */
    static final String[] ORIGINALS = {"notify_message", "notify_voice", "call_ring", "touch_cue",
            "checkers_red", "checkers_black", "reminder", "tap", "ui_tap", "original_send",
            "original_connect", "original_disconnect", "original_mic", "original_radio",
            "original_record_start", "original_record_stop"};

    /** Index in EVENTS, or -1 for an unknown event. */
    static int eventIndex(String event) { return Arrays.asList(EVENTS).indexOf(event); }

    static int choiceIndex(String choice) { return Arrays.asList(IDS).indexOf(choice); }

    /** Unknown or missing choices read as "original". */
    static String validChoice(String stored) { return choiceIndex(stored) < 0 ? "original" : stored; }

    /** Raw resource name, or "" when nothing plays (silent, or an unknown event's original). */
    static String raw(String event, String choice) {
        choice = validChoice(choice);
        if (choice.equals("silent")) return "";
        if (!choice.equals("original")) return "tone_" + choice;
        int index = eventIndex(event);
        return index < 0 ? "" : ORIGINALS[index];
    }

    /**
     * One channel per event and sound, because Android fixes a channel's sound once created. The
     * "_v2" suffix names the generation; "_v1" channels are the older ones settings are copied
     * from (the reminder's is "mission_reminders_v1").
     */
    static String channelId(String event, String choice) {
        String base = event.equals("reminder") ? "mission_reminders" : event;
        choice = validChoice(choice);
        return base + (choice.equals("original") ? "" : "_" + choice) + "_v2";
    }

    /** Message-type events show badges. */
    static boolean messageBadge(String event) { return event.equals("notification") || event.equals("voice"); }

    /**
     * Maps the chat page's sound name to a catalogue event: message, voice, call and the page's
     * own events keep their name, "message" is the incoming message, anything else is a click.
     */
    static String webEvent(String pageEvent) {
        if (pageEvent.equals("message")) return "notification";
        int index = eventIndex(pageEvent);
        return index >= eventIndex("send") || index >= 0 && index <= 2 ? pageEvent : "buttons";
    }
}
