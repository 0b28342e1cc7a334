/*
 * Pushes the local plan to a server as one JSON PUT to "/schedule". start sets up two triggers
 * once per process: repository change events, debounced by 1.2 s, and a loop every 60 s; refresh
 * adds a single extra upload. All uploads run on an IO scope under one mutex, so they never
 * overlap, and each result is written to the status flow.
 */
package com.albevia.app

import android.content.Context
import com.garlaren.together.AppHttp
import java.time.ZoneId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONArray
import org.json.JSONObject

object NexusSync {
    /**
     * User-facing text that every finished upload overwrites, whether it succeeded or failed.
     */
    val status = MutableStateFlow("Сохраняется на телефоне")
    /**
     * SupervisorJob keeps one failing coroutine from cancelling the other trigger.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val syncMutex = Mutex()
    private var running = false

    @Synchronized
    fun start(context: Context) {
        // The running flag and @Synchronized turn repeated start calls into no-ops, and nothing
        // resets the flag.
        if (running) return
        running = true
        val app = context.applicationContext
        scope.launch {
            // A burst of changes 0.5 s apart produces one upload, 1.2 s after the last change.
            Repository.get(app).changes.debounce(1200).collect { upload(app) }
        }
        scope.launch {
            while (isActive) {
                delay(60_000)
                upload(app)
            }
        }
    }

    fun refresh(context: Context) {
        scope.launch { upload(context.applicationContext) }
    }

    private fun task(t: Task) = JSONObject()
        .put("id", t.id).put("title", t.title).put("minute", t.minute).put("xp", t.xp)
        .put("category", t.category).put("enabled", t.enabled)

    // Sends tasks, the last 370 days of missions and the nutrition history; skipped without an identity.
    private suspend fun upload(context: Context) {
        // A trigger that arrives during an upload waits here and then sends the newer state.
        syncMutex.withLock {
        val ok = try {
            // Returning here leaves status unchanged, and withLock still releases the mutex.
            if (AppHttp.identity(context).isEmpty()) return
            val repo = Repository.get(context).also { it.ensureDays() }
            val tasks = JSONArray().also { arr -> repo.tasks().forEach { arr.put(task(it)) } }
            val days = JSONArray().also { arr ->
                repo.stats().takeLast(370).forEach { day ->
                    val missions = JSONArray().also { ms ->
                        repo.missions(day.day).forEach {
                            ms.put(JSONObject().put("id", it.taskId).put("title", it.title)
                                .put("minute", it.minute).put("xp", it.xp)
                                .put("category", it.category).put("status", it.status))
                        }
                    }
                    arr.put(JSONObject().put("date", day.day.toString()).put("missions", missions))
                }
            }
            val nutrition = JSONArray().also { arr ->
                repo.nutritionHistory(370).forEach { day ->
                    val total = day.total
                    arr.put(JSONObject().put("date", day.day.toString())
                        .put("intake", total.intake).put("burned", total.burned)
                        .put("goal", total.goal ?: JSONObject.NULL)
                        .put("unknown", total.unknown).put("recorded", total.recorded))
                }
            }
            val body = JSONObject().put("tasks", tasks).put("days", days)
                .put("timezone", ZoneId.systemDefault().id).put("nutritionHistory", nutrition)
                .toString().toByteArray(Charsets.UTF_8)
            AppHttp.request(context, "/schedule", "PUT", body, "application/json")
            status.value = "План обновлён · доступен друзьям"
            true
        } catch (e: Exception) {
            false
        }
        // Any exception lands here, and the next change or the 60 s loop retries the upload.
        if (!ok) status.value = "План на телефоне · синхронизируем при подключении"
        }
    }
}
