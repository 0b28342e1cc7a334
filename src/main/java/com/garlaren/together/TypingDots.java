/*
 * Animates three green dots in a wave as a self-scheduling drawable. `start` and `stop` toggle a
 * loop in which `run` invalidates and reposts itself every 32 ms, through the drawable's callback.
 * The wave phase comes from uptime, so the motion doesn't depend on how often frames are drawn.
 */
package com.garlaren.together;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

final class TypingDots extends Drawable implements Runnable {
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final float density;
    boolean running;

    TypingDots(float density) {
        this.density = density;
        paint.setColor(MainActivity.GREEN);
        // Fixed bounds of 26 × 15 dp.
        setBounds(0, 0, Math.round(26 * density), Math.round(15 * density));
    }

    void start() {
        // Guards against scheduling a second loop.
        if (running) return;
        running = true;
        invalidateSelf();
        scheduleSelf(this, SystemClock.uptimeMillis() + 32);
    }

    void stop() {
        running = false;
        unscheduleSelf(this);
    }

    @Override public void draw(Canvas canvas) {
        float phase = (SystemClock.uptimeMillis() % 1200) / 1200f;
        for (int i = 0; i < 3; i++) {
            // Each dot lags the previous one by .14 of a 1200 ms cycle, and negative sine is
            // clamped, so a dot rests half the cycle; e.g. phase .25 gives dot 0 wave 1: alpha
            // 255, lifted 2 dp.
            float wave = (float) Math.max(0, Math.sin((phase - i * .14f) * Math.PI * 2));
            paint.setAlpha((int) (125 * wave + 130));
            canvas.drawCircle((4 + i * 8) * density, (9 - wave * 2) * density, 2.2f * density, paint);
        }
    }

    @Override public void run() {
        if (running) {
            invalidateSelf();
            scheduleSelf(this, SystemClock.uptimeMillis() + 32);
        }
    }

    /**
     * Alpha is ignored because `draw` sets it per dot.
     */
    @Override public void setAlpha(int alpha) {}

    @Override public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override public int getOpacity() {
        return android.graphics.PixelFormat.TRANSLUCENT;
    }
}
