/*
 * Robolectric tests drive countdowns and subscriptions end to end, through the Panel UI, the
 * widget manager shadow, the alarm manager shadow and the notification manager shadow. The init
 * block calls freshRepository() before each test body, since JUnit builds a new instance for every
 * test method. The helpers read state back from the shadows. idle drains the main looper, label
 * reads a widget's rendered text, and tickAlarm picks out the scheduled tick alarm. Tests then
 * check what a user or the system would see: listed rows, widget labels, alarms, notifications and
 * dialogs.
 */
package com.albevia.app

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.app.NotificationManager
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import com.garlaren.together.MainActivity
import com.garlaren.together.R
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZonedDateTime
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/** Countdowns, their widget and subscriptions, driven as a user and the system would. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CountdownJobsTest {
    private val c: Context = RuntimeEnvironment.getApplication()
    private val widgets = AppWidgetManager.getInstance(c)
    /**
     * Shadow of the real AlarmManager; tests read and clear its scheduledAlarms list to see what
     * the app armed.
     */
    private val alarms = shadowOf(c.getSystemService(AlarmManager::class.java))
    init { freshRepository() }

    /**
     * Advances the main looper's clock by one second and runs every task that comes due, so
     * broadcasts and posted widget updates finish before asserting.
     */
    private fun idle() = ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
    private fun widgetIds() = widgets.getAppWidgetIds(ComponentName(c, CountdownWidget::class.java))
    /**
     * Reads the text of the widget's count_label from the RemoteViews the shadow last inflated for
     * that id; the !! fails the test if the layout has no such view.
     */
    private fun label(id: Int) = shadowOf(widgets).getViewFor(id).findViewById<TextView>(R.id.count_label)!!.text.toString()
    /**
     * singleOrNull gives null both when no tick alarm is armed and when more than one is, so a
     * non-null result also proves there is exactly one.
     */
    private fun tickAlarm() = alarms.scheduledAlarms.singleOrNull { shadowOf(it.operation).savedIntent.action == "com.garlaren.together.COUNTDOWN_TICK" }

    @Test fun countdownSavedFromTheEditorIsListedAndItsWidgetShowsLabelAndRing() {
        val panel = Panel()
        panel.click("Отсчёты"); panel.click("+  Новый отсчёт")
        panel.type("Название", "Отпуск"); panel.click("Сохранить")
        assertTrue("Отпуск" in panel.texts())
        // Lets the shadow accept requestPinAppWidget, so tapping "На рабочий стол" yields exactly
        // one widget id to inspect.
        shadowOf(widgets).setRequestPinAppWidgetSupported(true)
        panel.click("На рабочий стол"); idle()
        val id = widgetIds().single()
        assertEquals("Отпуск", label(id))
        val ring = shadowOf(widgets).getViewFor(id).findViewById<ImageView>(R.id.count_ring)!!
        // A countdown saved with only a title is expected to read one day, both as the ring's
        // description and in its arc.
        assertEquals("1д", ring.contentDescription)
        // The arc starts at twelve o'clock in the lime of the first theme.
        assertEquals(ringThemes[0][0], (ring.drawable as BitmapDrawable).bitmap.getPixel(134, 10))
    }

    @Test fun widgetSetupBindsTheChosenCountdown() {
        val exam = Countdown(title = "Экзамен").also { Countdowns.save(c, it) }
        // A freshly created widget with nothing bound shows the placeholder label until setup
        // binds a countdown.
        val id = shadowOf(widgets).createWidget(CountdownWidget::class.java, R.layout.countdown_widget)
        assertEquals("Выбрать отсчёт", label(id))
        // Launches the setup activity with EXTRA_APPWIDGET_ID, the way a launcher starts a
        // widget's configuration screen.
        val setup = Robolectric.buildActivity(CountdownWidgetSetup::class.java, Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get()
        val view = setup.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ComposeView
        // Renders one frame so the composition exists and its semantics tree can be searched.
        view.scene.render(0)
        // Finds the first merged semantics node whose text is the countdown title and invokes its
        // click action directly.
        view.scene.semanticsOwners.flatMap { it.getAllSemanticsNodes(true) }
            .first { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == "Экзамен" } }
            .config[SemanticsActions.OnClick].action!!()
        assertEquals(exam.id, CountdownWidget.bound(c, id))
        assertEquals("Экзамен", label(id))
        // RESULT_OK plus finishing is what tells the launcher that configuration succeeded and the
        // widget should be kept.
        assertEquals(Activity.RESULT_OK, shadowOf(setup).resultCode)
        assertTrue(setup.isFinishing)
    }

    @Test fun widgetTicksBeforeTheEndAndRearmsAfterBoot() {
        // Minute of the day two minutes from now, e.g. at 14:30 it is 870 + 2 = 872, so the
        // countdown ends today very soon.
        val minute = LocalTime.now().let { it.hour * 60 + it.minute } + 2
        Countdowns.save(c, Countdown(title = "Поезд", date = LocalDate.now(), minute = minute))
        val id = shadowOf(widgets).createWidget(CountdownWidget::class.java, R.layout.countdown_widget)
        CountdownWidget.bind(c, id, Countdowns.all(c).single().id)
        val left = tickAlarm()!!.triggerAtTime - System.currentTimeMillis()
        // The tick must be due within a minute, so the widget updates before the two-minute end.
        assertTrue(left in 0..60_000)
        // Clearing the alarms stands for a reboot wiping them; the boot broadcast must arm the
        // tick again.
        alarms.scheduledAlarms.clear()
        c.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(c.packageName)); idle()
        assertTrue(tickAlarm() != null)
    }

    @Test fun paymentDayPostsTheReminderThatOpensSubscriptions() {
        // Grants POST_NOTIFICATIONS so the reminder is not suppressed for lack of permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val music = Subscription(name = "Музыка", minute = 0).also { Subscriptions.save(c, it) }
        // Picks the alarm whose intent carries this subscription's id and fires its PendingIntent
        // by hand, as AlarmManager would at the due time.
        alarms.scheduledAlarms.single { shadowOf(it.operation).savedIntent.getStringExtra("id") == music.id }.operation!!.send(); idle()
        // Notifications are looked up by tag = subscription id and id 0.
        val n = shadowOf(c.getSystemService(NotificationManager::class.java)).getNotification(music.id, 0)
        assertEquals("Сегодня оплата подписки", shadowOf(n).contentTitle)
        assertEquals("Музыка", shadowOf(n).contentText)
        val open = shadowOf(n.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, open.component!!.className)
        // Opening the notification's intent in a Panel must land on the subscriptions list.
        assertTrue("+  Добавить подписку" in Panel(open).texts())
    }

    @Test fun paymentReminderWaitsForItsTimeAndComesOncePerPayment() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val notifications = shadowOf(c.getSystemService(NotificationManager::class.java))
        // Minute 1439 is 23:59, so the payment time is 23:59 today.
        val cinema = Subscription(name = "Кино", minute = 1439).also { Subscriptions.save(c, it) }
        val late = ZonedDateTime.now().with(LocalTime.of(23, 59, 30))
        // One minute early (23:58:30), delivery posts nothing.
        Subscriptions.deliver(c, cinema.id, late.minusMinutes(1))
        assertNull(notifications.getNotification(cinema.id, 0))
        Subscriptions.deliver(c, cinema.id, late)
        assertEquals("Кино", shadowOf(notifications.getNotification(cinema.id, 0)).contentText)
        c.getSystemService(NotificationManager::class.java)!!.cancelAll()
        // Repeating delivery at the same time after the first post must not post again: one
        // reminder per payment.
        Subscriptions.deliver(c, cinema.id, late)
        assertNull(notifications.getNotification(cinema.id, 0))
        // The next alarm is expected at the payment time on the first due date from tomorrow on.
        val next = cinema.timeOn(cinema.dueFrom(late.toLocalDate().plusDays(1)), late).toInstant().toEpochMilli()
        assertEquals(next, alarms.scheduledAlarms.single { shadowOf(it.operation).savedIntent.getStringExtra("id") == cinema.id }.triggerAtTime)
    }

    @Test fun subscriptionAddedInTheEditorIsListedAndDeletedAfterAsking() {
        // The "subscriptions" extra opens the panel on the subscriptions page.
        val panel = Panel(Intent().putExtra("subscriptions", true))
        panel.click("+  Добавить подписку"); panel.type("", "Музыка"); panel.click("Сохранить")
        assertEquals("Музыка", Subscriptions.all(c).single().name)
        panel.click("Удалить подписку Музыка")
        assertTrue("Удалить подписку?" in panel.texts())
        // Nothing is deleted until the confirmation button is pressed.
        panel.click("Удалить")
        assertTrue(Subscriptions.all(c).isEmpty())
        assertTrue("Подписки не добавлены" in panel.texts())
    }

    @Test fun remindersButtonOpensSettingsWhileNotAllowed() {
        val panel = Panel(Intent().putExtra("subscriptions", true))
        // No permission is granted in this test, so the button leads to the settings screen that
        // shows the schedule option.
        panel.click("Разрешить напоминания")
        assertTrue("Изменить расписание" in panel.texts())
    }

    @Test fun aWidgetTapOpensItsEditorWhileCountdownsShow() {
        val trip = Countdown(title = "Отпуск").also { Countdowns.save(c, it) }
        val panel = Panel()
        panel.click("Отсчёты")
        // Done twice so that a second widget tap, after closing the first editor, still opens the
        // editor again.
        repeat(2) {
            // Sets the extras a widget tap would deliver, then resumes the panel to handle them.
            panel.activity.intent = Intent().putExtra("nexus", true).putExtra("countdownId", trip.id)
            NexusPanel.resume(); panel.settle()
            assertTrue("Изменить отсчёт" in panel.texts() && "Отпуск" in panel.texts())
            panel.click("Закрыть")
        }
    }

    @Test fun deletingACountdownAsksFirst() {
        Countdowns.save(c, Countdown(title = "Отпуск"))
        val panel = Panel()
        panel.click("Отсчёты"); panel.click("Удалить")
        assertTrue("Удалить событие?" in panel.texts())
        // The count stays at one while the dialog is open.
        assertEquals(1, Countdowns.all(c).size)
        panel.click("Удалить")
        assertTrue(Countdowns.all(c).isEmpty())
        assertFalse("Отпуск" in panel.texts())
    }
}
