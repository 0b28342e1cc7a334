/*
 * Turns a user's online flag and last-seen epoch-millisecond timestamp into a Russian status
 * phrase, with wording chosen by elapsed minutes and then by calendar day in the given zone; text
 * pulls both values from a JSON user object and supplies the current clock and system zone.
 */
package com.garlaren.together;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import org.json.JSONObject;

public final class LastSeen {
    private LastSeen() {
    }

    public static String format(boolean online, long timestamp, long now, ZoneId zone) {
        if (online) return "в сети";
        if (timestamp <= 0) return "время посещения неизвестно";

        // Integer division floors to whole minutes, so 150000 ms elapsed gives 2; a timestamp
        // later than now would go negative and is clamped to 0, reading as just now.
        long minutes = Math.max(0, (now - timestamp) / 60_000L);
        if (minutes < 1) return "был(а) только что";
        if (minutes < 60) return "был(а) " + minutes + " мин. назад";

        ZonedDateTime seen = Instant.ofEpochMilli(timestamp).atZone(zone);
        ZonedDateTime current = Instant.ofEpochMilli(now).atZone(zone);
        String time = seen.format(DateTimeFormatter.ofPattern("HH:mm"));

        if (seen.toLocalDate().equals(current.toLocalDate())) {
            return "был(а) сегодня в " + time;
        }
        if (seen.toLocalDate().equals(current.toLocalDate().minusDays(1))) {
            return "был(а) вчера в " + time;
        }

        // The year is printed only when the seen date falls in a different calendar year than now,
        // and month names come from the Russian locale.
        String date = seen.format(DateTimeFormatter.ofPattern(
                seen.getYear() == current.getYear() ? "d MMM в HH:mm" : "d MMM yyyy в HH:mm",
                Locale.forLanguageTag("ru")
        ));
        return "был(а) " + date;
    }

    public static String text(JSONObject user) {
        return format(
                user != null && user.optBoolean("online"),
                user == null ? 0L : user.optLong("lastSeen"),
                System.currentTimeMillis(),
                ZoneId.systemDefault()
        );
    }
}
