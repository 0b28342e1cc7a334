/*
 * Drives the schedule app's jobs end to end under Robolectric: reminder broadcasts and their
 * notification actions, restoring alarms after boot, and the screens of the Compose panel. Panel
 * builds a ComponentActivity and hosts the panel's ComposeView in it. It reads and clicks the
 * semantics nodes of the view's scene, and after each action it settles the main looper and
 * renders frames. Each test instance starts from a repository rebuilt by freshRepository. Tests
 * check what the UI shows, then what the repository, the notification shadow and the AlarmManager
 * shadow hold. The friend-view test also starts a local server on a free port and points the app's
 * preferences at it before pairing two accounts.
 */
package com.albevia.app

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.garlaren.together.AppHttp
import com.garlaren.together.SoundSettings
import com.garlaren.together.TogetherService
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import server.Server

/** The panel as MainActivity hosts it, read and driven through its Compose scene. */
class Panel(intent: Intent = Intent()) {
    /**
     * setup() runs the activity through create, start and resume, so the host is live before the
     * panel view is attached.
     */
    val activity: ComponentActivity = Robolectric.buildActivity(ComponentActivity::class.java, intent).setup().get()
    /**
     * The cast exposes scene, which settle and every query below read.
     */
    val view = NexusPanel.create(activity) as ComposeView
    /**
     * Frame clock in nanoseconds passed to render; each settle step advances it by 50 ms, that is
     * 50,000,000 ns.
     */
    private var time = 0L
    /**
     * Setting the content and settling once gives every test a composed first frame before its
     * first query.
     */
    init { activity.setContentView(view); settle() }

    /**
     * Each step idles the main looper by 50 ms and renders a frame at the advanced clock, so the
     * default 30 steps cover 1.5 s; callers that poll pass a small count.
     */
    fun settle(steps: Int = 30) = repeat(steps) { ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS); view.scene.render(time); time += 50_000_000 }
    /**
     * Collects nodes from every semantics owner of the scene with merging on, so the texts of a
     * button's children are read on the clickable node itself.
     */
    private fun nodes(): List<SemanticsNode> = view.scene.semanticsOwners.flatMap { it.getAllSemanticsNodes(true) }
    /**
     * A node's words are its text lines, its content descriptions and its editable text, so an
     * icon that has only a description and a text field can both be found like a plain label.
     */
    private fun SemanticsNode.words() = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() + listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text)
    fun texts() = nodes().flatMap { it.words() }
    /**
     * Takes the last clickable node holding the word in tree order, so when several nodes match,
     * the latest one wins; no match throws NoSuchElementException.
     */
    fun click(word: String) { nodes().last { word in it.words() && SemanticsActions.OnClick in it.config }.config[SemanticsActions.OnClick].action!!(); settle() }
    /**
     * Replaces the whole text of the first editable node that shows old, then settles so the new
     * value recomposes.
     */
    fun type(old: String, new: String) { nodes().first { old in it.words() && SemanticsActions.SetText in it.config }.config[SemanticsActions.SetText].action!!(AnnotatedString(new)); settle() }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp") // tall enough that the lists show their lower items
class NexusJobsTest {
    private val c: Context = RuntimeEnvironment.getApplication()
    /**
     * Built per test instance before the test body runs, so each test works on its own database.
     */
    private val repo = freshRepository()
    /**
     * Captured once per instance; the mission days and the expected alarm times below are all
     * relative to it.
     */
    private val today = LocalDate.now()
    /**
     * Shadow of the notification manager, queried by id to see what the receivers posted or
     * cancelled.
     */
    private val notifications = shadowOf(c.getSystemService(NotificationManager::class.java))

    /**
     * Grants POST_NOTIFICATIONS to the application before any test, so the app's permission checks
     * pass.
     */
    init { shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS) }

    /**
     * After the broadcast, idles the main looper for 4 s so that the receiver and the work it
     * posts have run before asserting.
     */
    private fun deliver(intent: Intent) { c.sendBroadcast(intent); ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS) }
    /**
     * The action carries the task id as a suffix, which keeps each task's intent distinct;
     * taskAlarms reads the same prefix back.
     */
    private fun remind(task: Long) = deliver(Intent(c, ReminderReceiver::class.java).setAction("com.albevia.REMIND.$task").putExtra("taskId", task).putExtra("day", today.toString()))

    @Test fun applicationStartCreatesTheReminderChannel() {
        // The channel id is asked of SoundSettings for the reminder event rather than spelled out,
        // so the check follows whatever name the current sound choice gives.
        assertTrue(c.getSystemService(NotificationManager::class.java)!!.getNotificationChannel(SoundSettings.channel(c, "reminder")) != null)
    }

    @Test fun reminderAlarmPostsTheMissionWithItsThreeActions() {
        remind(1)
        // Tasks 1, 2 and 3 post under 2,000,001, 2,000,002 and 2,000,003 in these tests, so the
        // notification id is 2,000,000 plus the task id.
        val n = notifications.getNotification(2_000_001)
        // The title joins the task time and the task title with a bullet; task 1 of the default
        // schedule is at 08:00.
        assertEquals("08:00  •  Встать", shadowOf(n).contentTitle)
        // The actions come in the order done, skip, snooze ten minutes; later tests pick them by
        // index 0 and 2.
        assertEquals(listOf("✓ Выполнено", "Пропустить", "Через 10 мин"), n.actions.map { it.title.toString() })
    }

    @Test fun doneFromTheNotificationStoresItAndMovesTheAlarmToTomorrow() {
        remind(1)
        // Sends the done action's PendingIntent as a tap would, then idles 4 s for the receiver.
        notifications.getNotification(2_000_001).actions[0].actionIntent.send()
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS)
        assertEquals("done", repo.missions(today).first { it.taskId == 1L }.status)
        assertNull(notifications.getNotification(2_000_001))
        // Task 1 rings at 08:00, so once it is done its alarm moves to tomorrow at 08:00 in the
        // system zone, compared in epoch milliseconds.
        assertEquals(today.plusDays(1).atTime(8, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), taskAlarms(c)[1L]!!.triggerAtTime)
    }

    @Test fun snoozeFromTheNotificationRemindsAgainInTenMinutes() {
        remind(2)
        notifications.getNotification(2_000_002).actions[2].actionIntent.send()
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS)
        // single also asserts that exactly one snooze alarm exists for task 2, found by its action
        // suffix.
        val snooze = shadowOf(c.getSystemService(android.app.AlarmManager::class.java)).scheduledAlarms.single { shadowOf(it.operation).savedIntent.action == "com.albevia.SNOOZE.2" }
        // Ten minutes is 600,000 ms; the 10 s lower margin allows for time passing between
        // scheduling and this check.
        assertTrue(snooze.triggerAtTime - System.currentTimeMillis() in 590_000..600_000)
        // Snoozing leaves the mission pending.
        assertEquals("pending", repo.missions(today).first { it.taskId == 2L }.status)
    }

    @Test fun restoreAfterBootSetsEveryTaskAlarm() {
        deliver(Intent(Intent.ACTION_BOOT_COMPLETED))
        // 18 matches the missions per day that RulesTest expects, so boot sets one alarm per task.
        assertEquals(18, taskAlarms(c).size)
    }

    @Test fun completingTheCurrentMissionStoresDoneAndUndoTakesItBack() {
        val panel = Panel()
        // The panel opens on the current mission; its complete button stores exactly one done
        // mission.
        panel.click("Выполнить")
        assertEquals(1, repo.missions(today).count { it.status == "done" })
        // The confirmation starts with the done text and a plus sign; the points after it are not
        // checked.
        assertTrue(panel.texts().any { it.startsWith("Миссия выполнена · +") })
        panel.click("Отменить")
        // Undo brings the done count back to zero.
        assertEquals(0, repo.missions(today).count { it.status == "done" })
    }

    @Test fun editingATaskInTheEditorChangesTodaysMission() {
        val panel = Panel()
        // Opens the schedule editor, selects the wake-up task, retitles it through its text field
        // and saves.
        panel.click("Расписание")
        panel.click("Встать")
        panel.type("Встать", "Подъём")
        panel.click("Сохранить")
        // Saving rewrites today's pending mission for the task, which RulesTest also checks at the
        // repository level.
        assertEquals("Подъём", repo.missions(today).first { it.taskId == 1L }.title)
        assertTrue("Расписание сохранено" in panel.texts())
    }

    @Test fun statsPeriodStepsBack() {
        // Creates days from 20 days back up to today, so the previous week has data.
        repo.ensureDays(today.minusDays(20)); repo.ensureDays()
        val panel = Panel()
        panel.click("Статистика")
        // The period label is the first text holding a spaced em dash between its start and end.
        val week = panel.texts().first { " — " in it }
        panel.click("Предыдущий период")
        val back = panel.texts().first { " — " in it }
        // The earlier label must differ and begin with the day of month of last week's period
        // start, as Rules.periodStart computes it, followed by a space.
        assertTrue(week != back && back.startsWith(Rules.periodStart(today.minusWeeks(1), Period.WEEK).dayOfMonth.toString() + " "))
    }

    @Test fun remindersSwitchedOffInSettingsCancelTheAlarmsAndShowTheBanner() {
        // Schedules the task alarms first, so switching reminders off has something to cancel.
        Reminders.reschedule(c)
        val panel = Panel()
        panel.click("Настройки")
        // Toggling the daily signals switch must clear every task alarm.
        panel.click("Ежедневные сигналы")
        assertTrue(taskAlarms(c).isEmpty())
        panel.click("День")
        // Back on the day screen, the banner reports that notifications are off.
        assertTrue("Уведомления выключены" in panel.texts())
    }

    @Test fun aFriendsUploadedPlanShowsInTheFriendView() {
        // Port 0 lets the server take a free port, which port() reads back.
        val server = Server.start(0)
        try {
            val prefs = TogetherService.preferences(c)
            // commit writes synchronously, so AppHttp sees the new server before the first call.
            prefs.edit().putString("server", "http://127.0.0.1:${server.port()}").commit()
            // Posts JSON through the app's own HTTP client and parses the reply; request throws
            // IOException on an error status, as the Java RulesTest shows.
            fun call(path: String, body: JSONObject) = JSONObject(String(AppHttp.request(c, path, "POST", body.toString().toByteArray(), "application/json")))
            // Registers two accounts; the second one, holding its own token, then pairs using the
            // first account's code.
            val anna = call("/auth/register", JSONObject().put("name", "Аня"))
            val me = call("/auth/register", JSONObject())
            prefs.edit().putString("token", me.getString("token")).commit()
            call("/native/events", JSONObject().put("type", "pair").put("code", anna.getString("code")))
            prefs.edit().putString("token", anna.getString("token")).commit()
            // status is cleared first, so the loop below can wait up to 5 s (100 × 50 ms) for
            // refresh to set it while the first account's token is in place.
            NexusSync.status.value = ""
            NexusSync.refresh(c)
            repeat(100) { if (NexusSync.status.value.isEmpty()) Thread.sleep(50) }
            prefs.edit().putString("token", me.getString("token")).commit()
            // Back as the second account, the service instance is given the server's current
            // state, which holds the pairing, so the panel can list the friend.
            TogetherService.instance = TogetherService().apply { state = call("/native/events", JSONObject().put("type", "state")).getJSONArray("events").getJSONObject(0).getJSONObject("state") }
            val panel = Panel()
            panel.click("Me")
            panel.click("Аня")
            // Polls up to 100 times, sleeping 50 ms and settling two frames each time, until the
            // friend's plan has arrived from the server.
            repeat(100) { if ("Встать" !in panel.texts()) { Thread.sleep(50); panel.settle(2) } }
            assertTrue(panel.texts().containsAll(listOf("Встать", "Работа", "График", "Питание")))
            // A friend's plan is read-only and is labelled with its update time.
            assertTrue(panel.texts().any { it.startsWith("Только просмотр · обновлено ") })
        } finally { server.stop(); TogetherService.instance = null }
    }

    @Test fun aReminderTapOpensItsDayOnceAndNotOnEveryResume() {
        repo.ensureDays(today.minusDays(1)); repo.ensureDays()
        // The day extra, as a reminder tap delivers it, opens yesterday's day.
        val panel = Panel(Intent().putExtra("day", today.minusDays(1).toString()))
        // The day screen's heading is yesterday's full date.
        assertTrue(panel.texts().any { it == today.minusDays(1).format(fullDate) })
        // Today is picked in the stats week, which always holds it (the day strip shows yesterday's
        // week, without today on a Monday); the day list is then built afresh, not re-keyed in place
        // (reused lazy-list nodes are the likely source of a rare "not found in RectList").
        panel.click("Статистика")
        panel.click(today.format(DateTimeFormatter.ofPattern("EE", Russian)))
        NexusPanel.resume(); panel.settle()
        // After a resume the panel still shows today, so the day extra was applied only once.
        assertTrue(panel.texts().any { it.startsWith("Сегодня · ") })
    }

    @Test fun onlyASnoozeRemindsOfYesterday() {
        repo.ensureDays(today.minusDays(1)); repo.ensureDays()
        // A snooze-action intent for task 3, dated yesterday.
        val yesterday = Intent(c, ReminderReceiver::class.java).setAction("com.albevia.SNOOZE.3").putExtra("taskId", 3L).putExtra("day", today.minusDays(1).toString())
        deliver(yesterday)
        // Without the snooze extra, a day other than today posts nothing.
        assertNull(notifications.getNotification(2_000_003))
        // putExtra changes this same intent, so only the snooze flag differs; task 3 is at 08:30.
        deliver(yesterday.putExtra("snooze", true))
        assertEquals("08:30  •  Еда", shadowOf(notifications.getNotification(2_000_003)).contentTitle)
    }

    @Test fun theTabBarOpensTheScreensItNames() {
        val panel = Panel()
        // Each tab opens the screen it names: food shows dishes, and progress shows level 1 on a
        // fresh repository.
        panel.click("Еда")
        assertTrue("Блюда" in panel.texts())
        panel.click("Прогресс")
        assertTrue("Уровень 1" in panel.texts())
    }

    @Test fun backClosesTheScheduleFirst() {
        val panel = Panel()
        panel.click("Расписание")
        // The back press must close the schedule first, returning to the panel whose header shows
        // the level in capitals.
        panel.activity.onBackPressedDispatcher.onBackPressed(); panel.settle()
        assertTrue("УРОВЕНЬ 1" in panel.texts())
    }

    @Test fun snoozeFromTheMissionSheetRemindsInTenMinutes() {
        val panel = Panel()
        panel.click("Встать")
        // The sheet's snooze sets an alarm whose action ends in task 1 and confirms it with a
        // message.
        panel.click("Через 10 мин")
        assertTrue(shadowOf(c.getSystemService(android.app.AlarmManager::class.java)).scheduledAlarms.any { shadowOf(it.operation).savedIntent.action == "com.albevia.SNOOZE.1" })
        assertTrue("Напомним через 10 минут" in panel.texts())
    }

    @Test fun settingsSendATestNotificationAndStoreTheSoundSwitch() {
        val panel = Panel()
        panel.click("Настройки")
        panel.click("Проверить уведомление")
        // The test notification is found by its fixed id and checked by its title.
        assertEquals("График дня на связи", shadowOf(notifications.getNotification(999_999)).contentTitle)
        panel.click("Звуки интерфейса")
        // The default passed here is true, so reading false proves the click stored the sound
        // switch as off.
        assertTrue(!c.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("sound", true))
    }

    @Test fun aNewIntentForSubscriptionsSwitchesTheOpenPanel() {
        val panel = Panel()
        panel.activity.intent = Intent().putExtra("subscriptions", true)
        NexusPanel.resume(); panel.settle()
        // Replacing the activity's intent and then resuming switches the open panel to
        // subscriptions, whose name then appears on two nodes.
        assertEquals(2, panel.texts().count { it == "Подписки" })
    }
}
