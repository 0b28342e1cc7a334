package com.albevia.app

import kotlin.math.roundToInt

object Nutrition {
    // Верхняя граница для ручного ввода калорий.
    const val MAX_CALORIES = 100_000

    // null = не указано, валидно; значение вне диапазона 0..MAX_CALORIES — невалидно.
    fun validCalories(value: Int?): Boolean = value == null || value in 0..MAX_CALORIES

    /**
     * Returns null for non-numeric or out-of-range text, so " 250 " gives 250 and "-5" gives null.
     */
    fun parseCalories(text: String): Int? = text.trim().toIntOrNull()?.takeIf(::validCalories)

    fun kcal(value: Int): String = "$value ккал"

    // Пусто — значит «не указано», иначе — валидное число.
    fun validInput(text: String): Boolean = text.isBlank() || parseCalories(text) != null

    // Приём пищи: категория «Питание» либо ключевое слово в названии.
    fun isMeal(m: Mission): Boolean =
        m.category == "Питание" || listOf("еда", "завтрак", "обед", "ужин", "перекус")
            .any { m.title.lowercase().contains(it) }

    // Итог считается только по выполненным записям: запись, привязанная к задаче, учитывается,
    // если миссия этой задачи за тот же день выполнена; ручная запись (без taskId) — по своему статусу.
    // Неизвестными считаются записи еды без указанных калорий.
    fun total(entries: List<FoodEntry>, missions: List<Mission>, goal: Int?): NutritionTotal {
        // Entries tied to a task follow that day's mission status; manual entries follow their own
        // status.
        val done = entries.filter { entry -> entry.taskId?.let { id ->
            missions.any { it.day == entry.day && it.taskId == id && it.status == "done" }
        } ?: (entry.status == "done") }
        val intake = done.filter { it.kind == "food" }.sumOf { it.amount() }
        // Burned also adds every done mission's burnCalories, with no matching by day or task.
        val burned = done.filter { it.kind == "burn" }.sumOf { it.amount() } +
            missions.filter { it.status == "done" && it.burnCalories != null }.sumOf { it.burnCalories ?: 0 }
        val unknown = done.count { it.kind == "food" && it.calories == null }
        return NutritionTotal(intake, burned, goal, unknown, recorded = done.size + missions.count { it.status == "done" && it.burnCalories != null })
    }

    /**
     * Missing calories count as 0, and fractional portions round to the nearest integer, e.g. 150
     * × 1.5 = 225.
     */
    private fun FoodEntry.amount(): Int = ((calories ?: 0) * portions).roundToInt()
}
