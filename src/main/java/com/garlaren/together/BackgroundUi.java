/*
 * Builds the background-connection settings sheet and the diagnostic text behind it, as static
 * helpers that all take the main activity. show assembles a bottom dialog whose buttons open
 * settings screens through startActivity with fallbacks (openLaunch, details), open the
 * manufacturer prompt, request a reconnect from the running service, copy diagnostics to the
 * clipboard and start a vibration test. diagnostic joins device facts, service state and
 * timestamps stored in the activity's preferences into one text. That text feeds both the
 * clipboard button and a once-per-second refresh of the dialog's status line. The preference flag
 * written by manufacturer is the one setupReady reads.
 */
package com.garlaren.together;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ApplicationExitInfo;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class BackgroundUi {
    /**
     * Either name may appear in the joined manufacturer and brand, so a device reporting it only
     * as brand still matches. Locale.ROOT keeps the lowercasing independent of the user's
     * language.
     */
    static boolean isHuawei() {
        String value = (Build.MANUFACTURER + " " + Build.BRAND).toLowerCase(Locale.ROOT);
        return value.contains("huawei") || value.contains("honor");
    }

    /**
     * Non-matching devices are always ready. Matching devices are ready only once the neutral
     * button in manufacturer has stored the flag.
     */
    static boolean setupReady(MainActivity a) {
        return !isHuawei() || a.prefs.getBoolean("huaweiLaunchReviewed162", false);
    }

    static String instructions() {
        return "Настройки телефона → Батарея → Запуск приложений → Garlaren.\n\nВыключи «Автоматическое управление» и включи все три пункта:\n• Автозапуск\n• Косвенный запуск (вторичный запуск)\n• Работа в фоновом режиме\n\nТакже включи «Не отключаться от сети в спящем режиме» в настройках батареи и закрепи Garlaren замком в списке недавних приложений.\n\nНазвания пунктов зависят от версии Huawei. Приложение не может проверить эти переключатели автоматически.";
    }

    static void details(MainActivity a) {
        // Last-resort target whenever a more specific settings screen cannot be started.
        a.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + a.getPackageName())));
    }

    static void openLaunch(MainActivity a) {
        String huawei = "com.huawei.systemmanager";
        // Tried in order, and the first component that starts ends the method.
        String[][] targets = {
                {huawei, huawei + ".startupmgr.ui.StartupNormalAppListActivity"},
                {huawei, huawei + ".appcontrol.activity.StartupAppControlActivity"},
                {"com.hihonor.systemmanager", "com.hihonor.systemmanager.startupmgr.ui.StartupNormalAppListActivity"}
        };
        // startActivity throws a RuntimeException when the component is absent or not startable,
        // so each failure falls through to the next entry.
        for (String[] target : targets) try {
            a.startActivity(new Intent().setComponent(new ComponentName(target[0], target[1])).putExtra("packageName", a.getPackageName()));
            return;
        } catch (RuntimeException ignored) {
        }
        // Reached only when all three components failed. If general settings also fail, the app
        // details page is tried, and an exception from that call is not caught.
        try {
            a.startActivity(new Intent(Settings.ACTION_SETTINGS));
        } catch (RuntimeException ignored) {
            details(a);
        }
    }

    static void manufacturer(MainActivity a, Runnable confirmed) {
        // Title, message and positive action all branch on isHuawei, so one dialog serves both
        // device groups.
        new AlertDialog.Builder(a)
                .setTitle(isHuawei() ? "Фоновая связь на Huawei / Honor" : "Автозапуск приложения")
                .setMessage(isHuawei() ? instructions() : "В настройках телефона разреши автозапуск Garlaren и убери приложение из спящих. Разрешение «Без ограничений батареи» и разрешение производителя могут находиться в разных разделах.")
                .setPositiveButton("Открыть настройки", (d, w) -> {
                    if (isHuawei()) openLaunch(a);
                    else details(a);
                })
                .setNeutralButton("Я включил эти пункты", (d, w) -> {
                    // Stored before enable runs, so setupReady already returns true for anything
                    // that enable or confirmed triggers. The flag is written on every device, not
                    // only matching ones.
                    a.prefs.edit().putBoolean("huaweiLaunchReviewed162", true).apply();
                    a.enable();
                    // Null when opened from show, which only needs the dialog itself.
                    if (confirmed != null) confirmed.run();
                })
                .setNegativeButton("Закрыть", null)
                .show();
    }

    static String time(long value) {
        // Zero or less means the event never happened, since diagnostic passes 0 as the preference
        // default. Otherwise the time is formatted in the device locale with short date and time.
        return value <= 0 ? "пока нет" : DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(value));
    }

    static String processExit(MainActivity a) {
        // getHistoricalProcessExitReasons exists from API 30, so on older systems the line is
        // simply left out.
        if (Build.VERSION.SDK_INT < 30) return "";
        try {
            List<ApplicationExitInfo> list = a.getSystemService(ActivityManager.class)
                    .getHistoricalProcessExitReasons(a.getPackageName(), 0, 1);
            if (list.isEmpty()) return "";
            ApplicationExitInfo e = list.get(0);
            String reason;
            switch (e.getReason()) {
                case ApplicationExitInfo.REASON_LOW_MEMORY:
                    reason = "нехватка памяти";
                    break;
                case ApplicationExitInfo.REASON_CRASH:
                case ApplicationExitInfo.REASON_CRASH_NATIVE:
                    reason = "сбой приложения";
                    break;
                case ApplicationExitInfo.REASON_ANR:
                    reason = "приложение не отвечало";
                    break;
                case ApplicationExitInfo.REASON_USER_REQUESTED:
                    reason = "остановка пользователем или системой";
                    break;
                default:
                    // Reasons without a label show the raw numeric code.
                    reason = "код Android " + e.getReason();
                    break;
            }
            // The leading newline lets diagnostic append the result directly, while the empty
            // string returned elsewhere adds nothing.
            return "\nПоследнее завершение процесса: " + reason + " · " + time(e.getTimestamp());
        } catch (RuntimeException ignored) {
            return "";
        }
    }

    static String diagnostic(MainActivity a) {
        // Read once so the null check and the foregroundRunning read use the same reference. Null
        // counts as stopped.
        TogetherService s = TogetherService.instance;
        return Build.MANUFACTURER + " " + Build.MODEL + " · Android " + Build.VERSION.RELEASE
                + "\nGarlaren 1.6.8"
                + "\n\n" + ConnectionRecovery.status(a)
                + "\nПостоянная служба: " + (s != null && s.foregroundRunning ? "работает" : "остановлена")
                + "\nБез ограничений батареи: " + (a.backgroundAllowed() ? "да" : "нет")
                + "\nПоследнее подключение: " + time(a.prefs.getLong("connectionOnlineAt", 0))
                + "\nПоследняя остановка: " + time(a.prefs.getLong("connectionStoppedAt", 0))
                + "\nПоследнее входящее касание: " + time(a.prefs.getLong("touchReceivedAt", 0)) + " · "
                + (a.prefs.getBoolean("touchReceivedInBackground", false) ? "в фоне" : "на экране")
                + "\n" + a.prefs.getString("touchVibrationResult", "Запросов вибрации пока нет") + " · "
                + time(a.prefs.getLong("touchVibrationAt", 0))
                + "\nЭкономия энергии: " + (a.getSystemService(PowerManager.class).isPowerSaveMode() ? "включена" : "выключена")
                + processExit(a)
                + "\n\nПоследние события:\n" + a.prefs.getString("connectionLog", "пока нет")
                + (a.prefs.getString("connectionFailure", "").isEmpty() ? "" : "\n" + a.prefs.getString("connectionFailure", "") + " · " + time(a.prefs.getLong("connectionFailureAt", 0)));
    }

    static Button button(MainActivity a, LinearLayout box, String text, Runnable action) {
        Button b = a.button(text, false);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, giving full-width buttons at natural
        // height.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(-1, -2);
        p.topMargin = a.dp(10);
        box.addView(b, p);
        // show ignores the returned button. The action runs on the main thread when clicked.
        b.setOnClickListener(v -> action.run());
        return b;
    }

    static void show(MainActivity a) {
        Dialog dialog = new Dialog(a, R.style.DialogTheme);
        LinearLayout box = a.column();
        box.setPadding(a.dp(22), a.dp(24), a.dp(22), a.dp(20));
        box.setBackground(a.bg(MainActivity.PANEL, 26));
        box.addView(a.text("Связь в фоне", 24, MainActivity.TEXT));
        // Starts empty and is filled by the refresh runnable posted at the end of this method.
        TextView status = a.text("", 14, MainActivity.MUTED);
        status.setPadding(0, a.dp(18), 0, a.dp(12));
        box.addView(status);
        button(a, box, "Восстановить соединение", () -> {
            a.enable();
            TogetherService s = TogetherService.instance;
            // enable is always called, but checkConnection runs only if a service instance already
            // exists.
            if (s != null) s.checkConnection();
        });
        button(a, box, a.backgroundAllowed() ? "Батарея: без ограничений" : "Разрешить работу без ограничений", () -> {
            try {
                // backgroundAllowed is checked again at click time, not only when the label was
                // set. If the exemption is already granted, the general exemption list opens
                // without data. Otherwise the exemption is requested for this package by URI. Any
                // failure to start falls back to details.
                a.startActivity(new Intent(a.backgroundAllowed() ? Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS : Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, a.backgroundAllowed() ? null : Uri.parse("package:" + a.getPackageName())));
            } catch (RuntimeException e) {
                details(a);
            }
        });
        button(a, box, isHuawei() ? "Huawei / Honor: автозапуск и фон" : "Настройки автозапуска", () -> manufacturer(a, null));
        button(a, box, "Доступ к интернету в фоне", () -> {
            try {
                // Opens the background-data restriction screen for this package, falling back to
                // app details if it cannot start.
                a.startActivity(new Intent(Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS, Uri.parse("package:" + a.getPackageName())));
            } catch (RuntimeException e) {
                details(a);
            }
        });
        TextView note = a.text("Связь должна оставаться в шторке уведомлений после сворачивания. Если телефон завершает приложение, восстановление может занять время. Принудительную остановку Android отменяет только после открытия приложения.", 13, MainActivity.MUTED);
        note.setPadding(0, a.dp(16), 0, a.dp(6));
        box.addView(note);
        button(a, box, "Скопировать состояние связи", () -> {
            ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("Garlaren", diagnostic(a)));
            a.toast("Состояние связи скопировано");
        });
        button(a, box, "Проверить вибрацию после сворачивания", () -> {
            TogetherService s = TogetherService.instance;
            // Without a service the test cannot be scheduled. enable is called so the user can
            // retry once connected.
            if (s == null) {
                a.enable();
                a.toast("Дождись подключения и повтори проверку");
            } else {
                s.backgroundVibrationTest();
                a.toast("Сверни приложение. Через 5 секунд телефон должен завибрировать.");
                // Dismissing also stops the status refresh through the dismiss listener.
                dialog.dismiss();
            }
        });
        button(a, box, "Готово", dialog::dismiss);
        ScrollView scroll = new ScrollView(a);
        scroll.addView(box);
        dialog.setContentView(scroll);
        dialog.show();
        Window w = dialog.getWindow();
        w.setBackgroundDrawableResource(android.R.color.transparent);
        w.setGravity(Gravity.BOTTOM);
        // Height is 88 percent of the screen, truncated to int; for example, a 2400 px tall
        // display gives 2112 px. Bottom gravity keeps the sheet pinned to the bottom edge.
        w.setLayout(a.getResources().getDisplayMetrics().widthPixels - a.dp(20), (int) (a.getResources().getDisplayMetrics().heightPixels * 0.88));
        // Refresh the status text every second until the dialog is dismissed.
        Handler h = new Handler(Looper.getMainLooper());
        Runnable r = new Runnable() {
            @Override
            public void run() {
                status.setText(diagnostic(a));
                // Reposts itself, so diagnostic runs about once a second on the main looper,
                // including its preference reads and the exit-reason query.
                h.postDelayed(this, 1000);
            }
        };
        h.post(r);
        // Passing null clears every pending post on this handler, which is created fresh for each
        // dialog. This ends the loop; without it the runnable would keep updating detached views
        // and holding the activity.
        dialog.setOnDismissListener(d -> h.removeCallbacksAndMessages(null));
    }
}
