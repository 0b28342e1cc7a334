/*
 * Keeps a daily routine tracker in SQLite. It holds a list of task templates, one row per calendar
 * day, and per-day mission copies of the enabled tasks, along with dishes, food entries and
 * calorie goals. ensureDays fills in missing days by copying the current tasks and the default
 * goal into each one, and several writers call it first so that today's rows exist before they
 * change them. Every write runs under the instance lock and then bumps the changes counter, which
 * observers can watch to know when to reload.
 */
package com.albevia.app

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.garlaren.together.R
import java.time.LocalDate
import kotlinx.coroutines.flow.MutableStateFlow

class Repository private constructor(private val context: Context) : SQLiteOpenHelper(context, "nexus.db", null, 2) {
    /**
     * A counter that goes up by one after each committed change. Its value means nothing beyond
     * being new, and the increment makes each update a distinct StateFlow value.
     */
    val changes = MutableStateFlow(0)

    companion object {
        @Volatile private var instance: Repository? = null
        // Uses double-checked locking on the volatile field so that only one helper is ever built.
        // It keeps the application context so that no short-lived context is retained.
        fun get(context: Context) = instance ?: synchronized(this) {
            instance ?: Repository(context.applicationContext).also { instance = it }
        }
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE tasks(id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT NOT NULL, minute INTEGER NOT NULL, category TEXT NOT NULL, xp INTEGER NOT NULL, enabled INTEGER NOT NULL)")
        db.execSQL("CREATE TABLE days(day TEXT PRIMARY KEY)")
        db.execSQL("CREATE TABLE missions(day TEXT NOT NULL, task_id INTEGER NOT NULL, title TEXT NOT NULL, minute INTEGER NOT NULL, category TEXT NOT NULL, xp INTEGER NOT NULL, status TEXT NOT NULL DEFAULT 'pending', PRIMARY KEY(day,task_id))")
        installNutrition(db)
        // New databases get the nutrition tables here, and databases opened at version 1 get them
        // in onUpgrade.
        Rules.defaults.forEach { db.insertOrThrow("tasks", null, it.values(true)) }
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) { if (oldVersion < 2) installNutrition(db) }

    private fun installNutrition(db: SQLiteDatabase) {
        val schema = context.resources.openRawResource(R.raw.nutrition_schema).bufferedReader().use { it.readText() }
        // Runs each non-blank semicolon-separated statement from the raw resource, in file order.
        schema.split(';').map { it.trim() }.filter { it.isNotEmpty() }.forEach(db::execSQL)
    }

    /**
     * Stores the title trimmed and enabled as 1 or 0, because SQLite has no boolean type.
     */
    private fun Task.values(withId: Boolean) = ContentValues().apply {
        if (withId) put("id", id)
        put("title", title.trim())
        put("minute", minute)
        put("category", category)
        put("xp", xp)
        put("enabled", if (enabled) 1 else 0)
        put("burn_calories", burnCalories)
    }

    // Fills in every day since the last recorded one up to today with its missions and calorie goal.
    @Synchronized fun ensureDays(today: LocalDate = LocalDate.now()) {
        val db = writableDatabase
        // This is null when no day is recorded yet, so the first run starts at today.
        val last = db.rawQuery("SELECT MAX(day) FROM days", null).use { if (it.moveToFirst() && !it.isNull(0)) LocalDate.parse(it.getString(0)) else null }
        // Returns without bumping changes, so a repeat call on the same day causes no reload.
        if (last == today) return
        db.beginTransaction()
        try {
            // If the stored day lies after today, the fill restarts at today. Example: if the last
            // day is today minus 3, the loop inserts today minus 2, today minus 1 and today.
            var d = if (last == null || last.isAfter(today)) today else last.plusDays(1)
            while (!d.isAfter(today)) {
                db.execSQL("INSERT OR IGNORE INTO days(day) VALUES (?)", arrayOf(d.toString()))
                // Copies each enabled task as it is now, so past days keep their own title, xp and
                // time. The (day, task_id) key makes a rerun insert nothing twice.
                db.execSQL("INSERT OR IGNORE INTO missions(day,task_id,title,minute,category,xp,status,burn_calories) SELECT ?,id,title,minute,category,xp,'pending',burn_calories FROM tasks WHERE enabled=1", arrayOf(d.toString()))
                // Seeds the day's goal from settings row 1. OR IGNORE leaves alone any row that a
                // constraint already covers.
                db.execSQL("INSERT OR IGNORE INTO nutrition_goals(day,goal) SELECT ?,goal FROM nutrition_settings WHERE id=1", arrayOf(d.toString()))
                d = d.plusDays(1)
            }
            db.setTransactionSuccessful()
        } finally { db.endTransaction() }
        changes.value = changes.value + 1
    }

    /**
     * Sorts by minute of day and then by id, and keeps a null burn value as null.
     */
    @Synchronized fun tasks() = readableDatabase.rawQuery("SELECT id,title,minute,category,xp,enabled,burn_calories FROM tasks ORDER BY minute,id", null).use {
        buildList { while (it.moveToNext()) add(Task(it.getLong(0), it.getString(1), it.getInt(2), it.getString(3), it.getInt(4), it.getInt(5) == 1, if (it.isNull(6)) null else it.getInt(6))) }
    }

    @Synchronized fun missions(day: LocalDate) = readableDatabase.rawQuery("SELECT task_id,title,minute,category,xp,status,burn_calories FROM missions WHERE day=? ORDER BY minute,task_id", arrayOf(day.toString())).use {
        buildList { while (it.moveToNext()) add(Mission(day, it.getLong(0), it.getString(1), it.getInt(2), it.getString(3), it.getInt(4), it.getString(5), if (it.isNull(6)) null else it.getInt(6))) }
    }

    @Synchronized fun setStatus(day: LocalDate, id: Long, status: String): Boolean {
        // Updates only rows whose status differs. It returns false and skips the change bump when
        // the status is unchanged or there is no mission for that task on that day.
        require(status in listOf("done", "skipped", "pending"))
        if (day.isAfter(LocalDate.now())) return false
        // Makes sure today's missions exist before the update looks for them.
        ensureDays()
        val cv = ContentValues().apply { put("status", status) }
        val n = writableDatabase.update("missions", cv, "day=? AND task_id=? AND status!=?", arrayOf(day.toString(), id.toString(), status))
        if (n > 0) changes.value = changes.value + 1
        return n > 0
    }

    @Synchronized fun saveTask(task: Task) {
        // minute is a minute of the day, from 0 to 1439, and xp must be between 5 and 100.
        require(task.title.isNotBlank() && task.title.length <= 60 && task.minute in 0..1439 && task.xp in 5..100 && Nutrition.validCalories(task.burnCalories))
        // Fills any missing earlier days before the edit, so those days get the task as it was.
        ensureDays()
        val db = writableDatabase
        db.beginTransaction()
        try {
            val id = if (task.id == 0L) db.insertOrThrow("tasks", null, task.values(false)) else { db.update("tasks", task.values(false), "id=?", arrayOf(task.id.toString())); task.id }
            // Only today's pending copy is replaced. A mission already marked done or skipped
            // stays, and the following INSERT OR IGNORE does not overwrite it. Disabling a task
            // removes its pending mission for today.
            db.delete("missions", "day=? AND task_id=? AND status='pending'", arrayOf(LocalDate.now().toString(), id.toString()))
            if (task.enabled) db.execSQL("INSERT OR IGNORE INTO missions(day,task_id,title,minute,category,xp,status,burn_calories) VALUES(?,?,?,?,?,?,'pending',?)", arrayOf<Any?>(LocalDate.now().toString(), id, task.title.trim(), task.minute, task.category, task.xp, task.burnCalories))
            db.setTransactionSuccessful()
        } finally { db.endTransaction() }
        changes.value = changes.value + 1
    }

    /**
     * The LEFT JOIN keeps days that have no missions and reports them as 0, 0, 0, 0. A comparison
     * counts as 1 or 0 in SQLite. Example: two done missions worth 10 and 20 xp plus one skipped
     * mission give 3, 2, 1, 30.
     */
    @Synchronized fun stats() = readableDatabase.rawQuery("SELECT d.day,COUNT(m.task_id),COALESCE(SUM(m.status='done'),0),COALESCE(SUM(m.status='skipped'),0),COALESCE(SUM(CASE WHEN m.status='done' THEN m.xp ELSE 0 END),0) FROM days d LEFT JOIN missions m ON d.day=m.day GROUP BY d.day ORDER BY d.day", null).use {
        buildList { while (it.moveToNext()) add(DayStats(LocalDate.parse(it.getString(0)), it.getInt(1), it.getInt(2), it.getInt(3), it.getInt(4))) }
    }

    /**
     * Totals the xp of done missions across all days through stats.
     */
    fun totalXp() = stats().sumOf { it.xp }

    /**
     * Returns the newest ids first.
     */
    @Synchronized fun dishes() = readableDatabase.rawQuery("SELECT id,title,photo,calories FROM dishes ORDER BY id DESC", null).use {
        buildList { while (it.moveToNext()) add(Dish(it.getLong(0), it.getString(1), it.getString(2), if (it.isNull(3)) null else it.getInt(3))) }
    }

    @Synchronized fun saveDish(dish: Dish): Long {
        require(dish.title.isNotBlank() && dish.title.length <= 80 && Nutrition.validCalories(dish.calories))
        val cv = ContentValues().apply { put("title", dish.title.trim()); put("photo", dish.photo); put("calories", dish.calories) }
        val id = if (dish.id == 0L) writableDatabase.insertOrThrow("dishes", null, cv) else { writableDatabase.update("dishes", cv, "id=?", arrayOf(dish.id.toString())); dish.id }
        changes.value = changes.value + 1
        return id
    }

    @Synchronized fun deleteDish(id: Long) { writableDatabase.delete("dishes", "id=?", arrayOf(id.toString())); changes.value = changes.value + 1 }

    /**
     * An entry with no task is shown as done, and one whose mission row is missing as skipped.
     * Unlinked entries sort after every mission, because 1440 is one past the last valid minute.
     */
    @Synchronized fun foodEntries(day: LocalDate) = readableDatabase.rawQuery("SELECT f.id,f.task_id,f.dish_id,f.title,f.photo,f.calories,f.portions,f.kind,CASE WHEN f.task_id IS NULL THEN 'done' ELSE COALESCE(m.status,'skipped') END FROM food_entries f LEFT JOIN missions m ON m.day=f.day AND m.task_id=f.task_id WHERE f.day=? ORDER BY COALESCE(m.minute,1440),f.id", arrayOf(day.toString())).use {
        buildList { while (it.moveToNext()) add(FoodEntry(it.getLong(0), day, if (it.isNull(1)) null else it.getLong(1), if (it.isNull(2)) null else it.getLong(2), it.getString(3), it.getString(4), if (it.isNull(5)) null else it.getInt(5), it.getDouble(6), it.getString(7), it.getString(8))) }
    }

    @Synchronized fun saveFoodEntry(entry: FoodEntry) {
        // Finite portions above 0 and up to 100 are accepted, which rules out NaN and infinity.
        require(!entry.day.isAfter(LocalDate.now()) && entry.title.isNotBlank() && entry.title.length <= 80 && Nutrition.validCalories(entry.calories) && entry.portions.isFinite() && entry.portions > 0 && entry.portions <= 100 && entry.kind in listOf("food", "burn"))
        ensureDays()
        val cv = ContentValues().apply { put("day", entry.day.toString()); put("task_id", entry.taskId); put("dish_id", entry.dishId); put("title", entry.title.trim()); put("photo", entry.photo); put("calories", entry.calories); put("portions", entry.portions); put("kind", entry.kind) }
        // An update matches on both id and day, so changing an entry's day updates no row.
        if (entry.id == 0L) writableDatabase.insertOrThrow("food_entries", null, cv) else writableDatabase.update("food_entries", cv, "id=? AND day=?", arrayOf(entry.id.toString(), entry.day.toString()))
        changes.value = changes.value + 1
    }

    @Synchronized fun deleteFoodEntry(id: Long) { writableDatabase.delete("food_entries", "id=?", arrayOf(id.toString())); changes.value = changes.value + 1 }

    @Synchronized fun setMissionBurn(day: LocalDate, id: Long, calories: Int?) {
        require(!day.isAfter(LocalDate.now()) && Nutrition.validCalories(calories))
        val cv = ContentValues().apply { put("burn_calories", calories) }
        // Does not call ensureDays, and it bumps changes even when no row matched.
        writableDatabase.update("missions", cv, "day=? AND task_id=?", arrayOf(day.toString(), id.toString()))
        changes.value = changes.value + 1
    }

    /**
     * Returns null when the day has no goal row or its goal is null.
     */
    @Synchronized fun calorieGoal(day: LocalDate) = readableDatabase.rawQuery("SELECT goal FROM nutrition_goals WHERE day=?", arrayOf(day.toString())).use { if (it.moveToFirst() && !it.isNull(0)) it.getInt(0) else null }

    @Synchronized fun setCalorieGoal(day: LocalDate, goal: Int?) {
        require(!day.isAfter(LocalDate.now()) && Nutrition.validCalories(goal))
        ensureDays()
        val db = writableDatabase
        db.beginTransaction()
        try {
            db.insertWithOnConflict("nutrition_goals", null, ContentValues().apply { put("day", day.toString()); put("goal", goal) }, SQLiteDatabase.CONFLICT_REPLACE)
            // Only an edit to today's goal changes the default that ensureDays copies into later
            // days.
            if (day == LocalDate.now()) db.update("nutrition_settings", ContentValues().apply { put("goal", goal) }, "id=1", null)
            db.setTransactionSuccessful()
        } finally { db.endTransaction() }
        changes.value = changes.value + 1
    }

    /**
     * Holding the reentrant lock keeps the three reads consistent with each other.
     */
    @Synchronized fun nutritionTotal(day: LocalDate) = Nutrition.total(foodEntries(day), missions(day), calorieGoal(day))
    /**
     * The UNION removes duplicate days across the three tables, and the newest day comes first.
     * After the cursor closes, each day runs its own three reads through nutritionTotal.
     */
    @Synchronized fun nutritionHistory(limit: Int = 10_000) = readableDatabase.rawQuery("SELECT day FROM days UNION SELECT day FROM food_entries UNION SELECT day FROM nutrition_goals ORDER BY day DESC LIMIT ?", arrayOf(limit.toString())).use {
        buildList { while (it.moveToNext()) add(LocalDate.parse(it.getString(0))) }
    }.map { NutritionDay(it, nutritionTotal(it)) }
}
