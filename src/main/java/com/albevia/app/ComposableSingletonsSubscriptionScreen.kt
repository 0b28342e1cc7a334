package com.albevia.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

/**
 * Each lambda is kept as one shared instance, so every use passes the same object on every
 * recomposition. None captures caller state, so any entry that needs a parameter cannot live here.
 */
object `ComposableSingletons$SubscriptionScreenKt` {
    internal val lambda_1: @Composable LazyItemScope.() -> Unit = SubscriptionScreenLambda1

    internal val lambda_2: @Composable RowScope.() -> Unit = { Text("Настроить уведомления", color = cyan) }

    internal val lambda_3: @Composable LazyItemScope.() -> Unit = {
        Text(
            "Здесь появятся ближайшие платежи.",
            color = muted,
            fontSize = 14.sp
        )
    }

    internal val lambda_4: @Composable RowScope.() -> Unit = { Text("Изменить", color = cyan) }

    internal val lambda_5: @Composable RowScope.() -> Unit = { Text("Удалить", color = muted) }

    /**
     * Same label as lambda_5 but coral instead of muted; the two are kept apart for their color
     * alone.
     */
    internal val lambda_6: @Composable RowScope.() -> Unit = { Text("Удалить", color = coral) }

    internal val lambda_7: @Composable RowScope.() -> Unit = { Text("Отмена") }

    internal val lambda_8: @Composable () -> Unit = SubscriptionScreenLambda10

    internal val lambda_9: @Composable RowScope.() -> Unit = { Text("Сохранить") }

    internal val lambda_10: @Composable RowScope.() -> Unit = { Text("Отмена") }

    internal val lambda_11: @Composable () -> Unit = { Text("Название подписки") }
}
