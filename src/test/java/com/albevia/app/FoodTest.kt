/*
 * Robolectric tests of the food screen and of the nutrition rules behind it. Each test gets a
 * fresh repository whose ensureDays() has run. Tests either host FoodScreen directly in a bare
 * ComponentActivity, or use Panel for the mission sheet. UI helpers walk the unmerged semantics
 * tree to find text, click buttons and set field text, and settle after every action. Repository
 * reads then confirm what the UI saved, and a few tests call Nutrition's pure functions directly.
 */
package com.albevia.app

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import java.io.File
import java.time.Duration
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w420dp-h1600dp")
class FoodTest {
    /**
     * Taken once per test instance; tests and the screen's initial day share this date.
     */
    private val today = LocalDate.now()
    private lateinit var activity: ComponentActivity
    private lateinit var repo: Repository
    private lateinit var view: ComposeView

    @Before fun setUp() {
        // ensureDays() runs first, so a test can read today's missions, as
        // plannedMissionBurnCountsOnceDone does.
        repo = freshRepository().also { it.ensureDays() }
        activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
    }
    /**
     * Closes the repository after each test so the next test starts from a new one.
     */
    @After fun tearDown() = repo.close()

    private fun food() {
        // Wraps FoodScreen in the same theme and sound provider the app uses.
        activity.setContent { CompositionLocalProvider(LocalSounds provides SoundFx(activity)) { NexusTheme {
            // Collecting repo.changes makes the screen recompose after each repository write; the
            // selected day lives in local state the screen can change.
            val revision by repo.changes.collectAsState(); var day by remember { mutableStateOf(today) }
            FoodScreen(repo, revision, day) { day = it }
        } } }
        view = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ComposeView
        settle()
    }
    /**
     * 25 rounds of 50 ms advance 1.25 s of looper time, rendering a frame after each round with
     * the uptime converted to nanoseconds, so animations and sheets finish.
     */
    private fun settle() = repeat(25) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); view.scene.render(SystemClock.uptimeMillis() * 1_000_000) }
    /**
     * Depth-first flatten of a node and all its descendants, parent before children.
     */
    private fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }
    private fun SemanticsNode.texts() = all().flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } }
    private fun nodes() = view.scene.semanticsOwners.flatMap { it.unmergedRootSemanticsNode.all() }
    private fun texts() = nodes().flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } }
    /**
     * Picks the last clickable node whose subtree holds exactly this text, so a repeated label
     * resolves to the one found latest in traversal.
     */
    private fun button(label: String) = nodes().last { it.config.getOrNull(SemanticsActions.OnClick) != null && label in it.texts() }
    /**
     * A node counts as enabled when it lacks the Disabled property.
     */
    private fun enabled(label: String) = button(label).config.getOrNull(SemanticsProperties.Disabled) == null
    private fun click(label: String) { button(label).config[SemanticsActions.OnClick].action!!(); settle() }
    /**
     * Finds the last editable node labelled by the given text and replaces its content through
     * SetText, then settles.
     */
    private fun type(label: String, text: String) { nodes().last { it.config.getOrNull(SemanticsActions.SetText) != null && label in it.texts() }.config[SemanticsActions.SetText].action!!(AnnotatedString(text)); settle() }
    /**
     * Substring match, unlike button, which needs an exact text.
     */
    private fun has(text: String) = texts().any { text in it }

    @Test fun foodFromDishCountsAtOnce() {
        val id = repo.saveDish(Dish(title = "Суп", calories = 300))
        food()
        click("+  Еда"); click("Суп")
        // "1,5" with a comma is accepted; 300 kcal × 1.5 = 450.
        type("Порции", "1,5")
        click("Сохранить")
        val entry = repo.foodEntries(today).single()
        assertEquals(id, entry.dishId); assertNull(entry.taskId)
        assertEquals(450, repo.nutritionTotal(today).intake)
        assertTrue(has("450 ккал × 1.5"))
    }

    @Test fun manualEntrySaveNeedsValidInput() {
        food()
        click("+  Еда"); click("Ввести вручную")
        assertFalse(enabled("Сохранить"))
        // Negative calories, then a malformed portion count, each keep Save disabled.
        type("Название блюда", "Яблоко"); type("Ккал на порцию", "-5")
        assertFalse(enabled("Сохранить"))
        type("Ккал на порцию", ""); type("Порции", "1.2.3")
        assertFalse(enabled("Сохранить"))
        type("Порции", "2"); click("Сохранить")
        // Empty calories are allowed and saved as unknown, counted in the unknown total.
        assertTrue(has("Ккал не указаны"))
        assertEquals(1, repo.nutritionTotal(today).unknown)
    }

    @Test fun burnEntryAddsToBurned() {
        food()
        click("+  Расход")
        assertTrue(has("Занятие"))
        type("Занятие", "Бег"); type("Ккал", "200"); click("Сохранить")
        assertEquals(200, repo.nutritionTotal(today).burned)
        assertTrue(has("−200 ккал"))
    }

    @Test fun plannedMissionBurnCountsOnceDone() {
        val mission = repo.missions(today).first()
        // A planned burn on a mission is not counted until the mission is done.
        repo.setMissionBurn(today, mission.taskId, 100)
        food()
        click("−100 ккал · учтётся после «Выполнено»")
        type("Ккал", "250"); click("Сохранить")
        assertEquals(250, repo.missions(today).first().burnCalories)
        // Editing the plan to 250 changes the mission but burned stays 0 until status becomes
        // "done".
        assertEquals(0, repo.nutritionTotal(today).burned)
        repo.setStatus(today, mission.taskId, "done")
        assertEquals(250, repo.nutritionTotal(today).burned)
    }

    @Test fun goalShowsDifference() {
        repo.saveFoodEntry(FoodEntry(day = today, title = "Обед", calories = 700))
        food()
        click("Норма не задана")
        type("Ккал", "abc")
        assertFalse(enabled("Сохранить"))
        type("Ккал", "2000"); click("Сохранить")
        // Goal 2000 minus 700 eaten shows −1300.
        assertTrue(has("Норма 2000 ккал · −1300"))
        repo.ensureDays(today.plusDays(1))
        // A day created later inherits the goal.
        assertEquals(2000, repo.calorieGoal(today.plusDays(1)))
    }

    // ImageDecoder needs Robolectric's native graphics.
    @GraphicsMode(GraphicsMode.Mode.NATIVE) @Test fun dishPhotoImportedFromPickedImage() {
        // Writes a solid-colour 1600×800 PNG into the cache to serve as the picked image.
        val picked = File(activity.cacheDir, "picked.png").apply { outputStream().use { Bitmap.createBitmap(1600, 800, Bitmap.Config.ARGB_8888).apply { eraseColor(-0xff0100) }.compress(Bitmap.CompressFormat.PNG, 100, it) } }
        food()
        click("Блюда"); click("+  Создать блюдо"); click("Выбрать фото")
        // The picker launch is captured by the shadow instead of running; the result carrying the
        // file's Uri is injected back.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.action)
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        // Sleeps real time between settles, waiting up to about a second for the imported photo to
        // show "Убрать фото".
        repeat(40) { if (!has("Убрать фото")) { Thread.sleep(25); settle() } }
        type("Название блюда", "Салат"); click("Сохранить")
        val ref = repo.dishes().first().photo!!
        // The stored reference is a 36-character hex-and-dash name ending in .jpg.
        assertTrue(Regex("[a-f0-9-]{36}\\.jpg").matches(ref))
        val stored = FoodPhotos.read(activity, ref)!!
        // The longest side is scaled to 512, so 1600×800 becomes 512×256.
        assertEquals(512, maxOf(stored.width, stored.height))
        assertTrue(has("Салат"))
        assertTrue(nodes().any { it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains("Фото") == true })
    }

    @Test fun historyListsRecordedDaysAndOpensOne() {
        val earlier = today.minusDays(3)
        repo.ensureDays(earlier); repo.ensureDays()
        repo.saveFoodEntry(FoodEntry(day = earlier, title = "Каша", calories = 250))
        food()
        click("История")
        // Two days exist but only the one with a food entry has an "съедено" row.
        assertEquals(1, texts().count { it.startsWith("съедено") })
        click(earlier.format(fullDate))
        assertTrue(has("Каша"))
    }

    @Test fun mealPickedInTheMissionSheetCountsOnceTheMissionIsDone() {
        repo.saveDish(Dish(title = "Суп", calories = 300)); repo.saveTask(Task(0, "Обед", 0, "Питание", 20))
        val panel = Panel()
        panel.click("Обед"); panel.click("+  Выбрать блюдо"); panel.click("Суп"); panel.click("Сохранить")
        val entry = repo.foodEntries(today).single()
        assertEquals(listOf("Суп", 300), listOf(entry.title, entry.calories))
        // A meal picked in the mission sheet is saved at once, but counts as intake only after the
        // mission is done.
        assertEquals(0, repo.nutritionTotal(today).intake)
        panel.click("Запланировать сжигание"); panel.type("", "150"); panel.click("Сохранить")
        assertTrue("План: около 150 ккал" in panel.texts())
        panel.click("✓  Выполнено")
        // After "Выполнено" both the 300 kcal meal and the 150 kcal planned burn count.
        assertEquals(listOf(300, 150), repo.nutritionTotal(today).let { listOf(it.intake, it.burned) })
    }

    @Test fun totalsCountOnlyDoneEntries() {
        val m = Mission(today, 3, "Еда", 510, "Питание", 20, burnCalories = 50)
        val entries = listOf(FoodEntry(day = today, taskId = 3, title = "Омлет", calories = 200, portions = 1.5), FoodEntry(day = today, title = "Чай"), FoodEntry(day = today, title = "Бег", calories = 120, kind = "burn"))
        val pending = Nutrition.total(entries, listOf(m), 1000)
        // Pending mission: the Омлет linked to it is excluded, so intake is 0; burned 120 comes
        // from the standalone run; Чай has no calories, so unknown is 1; recorded is 2.
        assertEquals(listOf(0, 120, 1, 2), listOf(pending.intake, pending.burned, pending.unknown, pending.recorded))
        val done = Nutrition.total(entries, listOf(m.copy(status = "done")), 200)
        // Done: intake 200 × 1.5 = 300, burned 120 + 50 = 170, net 130, and recorded counts 4.
        assertEquals(listOf(300, 170, 130, 4), listOf(done.intake, done.burned, done.net, done.recorded))
        // Net 130 against a goal of 200 gives −70, against 100 gives +30, and no goal gives null.
        assertEquals("−70", done.signedDifference)
        assertEquals("+30", done.copy(goal = 100).signedDifference)
        assertNull(done.copy(goal = null).signedDifference)
    }

    @Test fun repositoryRejectsInvalidInput() {
        // The repository rejects a future day, zero portions, an 81-character title and a goal
        // above MAX_CALORIES.
        assertThrows(IllegalArgumentException::class.java) { repo.saveFoodEntry(FoodEntry(day = today.plusDays(1), title = "Завтра")) }
        assertThrows(IllegalArgumentException::class.java) { repo.saveFoodEntry(FoodEntry(day = today, title = "Суп", portions = 0.0)) }
        assertThrows(IllegalArgumentException::class.java) { repo.saveDish(Dish(title = "x".repeat(81))) }
        assertThrows(IllegalArgumentException::class.java) { repo.setCalorieGoal(today, Nutrition.MAX_CALORIES + 1) }
        // Input is trimmed, so " 250 " parses; a negative value parses to null; empty input is
        // valid, letters are not.
        assertEquals(listOf(250, null), listOf(Nutrition.parseCalories(" 250 "), Nutrition.parseCalories("-5")))
        assertTrue(Nutrition.validInput("") && !Nutrition.validInput("abc"))
    }

    @Test fun editedEntryKeepsDayAndCanBeDeleted() {
        repo.saveFoodEntry(FoodEntry(day = today, title = "Каша", calories = 250))
        food()
        click("Каша")
        type("Ккал на порцию", "300"); click("Сохранить")
        // Editing keeps the entry on its day, and the new 300 replaces the old calories.
        assertEquals(300, repo.nutritionTotal(today).intake)
        click("Каша"); click("Удалить")
        assertTrue(repo.foodEntries(today).isEmpty())
        assertTrue(has("Пока без записей"))
    }
}
