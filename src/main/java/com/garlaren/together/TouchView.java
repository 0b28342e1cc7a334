/*
 * Draws a round touch pad showing an emoji, with a glow, animated rings, captions and flying emoji
 * particles, and turns presses on it into touches sent through `TogetherService`. `onDraw`
 * recomputes the circle geometry (`cx`, `cy`, `r`) every frame, and `onTouchEvent` and `spawn`
 * reuse it, so hit testing depends on a prior draw. While the finger is down or the service
 * reports it is receiving, each frame spawns a small burst every 130 ms and schedules the next
 * frame. A press ends on lift, cancel, leaving the circle, losing window focus or detaching, all
 * through `release`.
 */
package com.garlaren.together;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Random;

public class TouchView extends View {
    final MainActivity activity;
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    final ArrayList<Particle> particles = new ArrayList<>();
    /**
     * Positions are in pixels, velocities in pixels per second, `life` in seconds counting down to
     * removal, and `rotation` in degrees.
     */
    static class Particle { float x, y, vx, vy, life, max, size, rotation; String emoji; }

    final Random random = new Random();

    /**
     * `d` is the display density, and `cx`, `cy` and `r` are the circle centre and radius in
     * pixels, set only in `onDraw`.
     */
    float d, cx, cy, r;
    boolean pressed = false;
    /**
     * Id of the finger that started the press, or -1 when none is tracked.
     */
    int pointer = -1;
    /**
     * `lastFrame` of 0 marks a stopped animation, so the next frame uses a default step of 16 ms.
     */
    long lastFrame = 0, lastBurst = 0;
    String receivedEmoji = "💋";

    public TouchView(MainActivity activity) {
        super(activity);
        this.activity = activity;
        d = getResources().getDisplayMetrics().density;
        setFocusable(true);
        setClickable(true);
        setContentDescription("Кнопка касания. Нажмите и удерживайте, чтобы передать вибрацию любимому человеку");
    }

    /**
     * The shared paint keeps shader, alpha and style from earlier drawing, so all of them are
     * reset first; `y` is the text baseline and the text is centred on `cx`.
     */
    void label(Canvas canvas, String value, float y, float sizeSp, int color, boolean bold) {
        paint.setShader(null);
        paint.setColor(color);
        paint.setAlpha(255);
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(Typeface.create("sans-serif", bold ? Typeface.BOLD : Typeface.NORMAL));
        paint.setTextSize(sizeSp * d);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(value, cx, y, paint);
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        cx = getWidth() / 2f;
        // The radius fits both dimensions, e.g. 1080×1920 gives min(351, 614.4) = 351 px.
        r = Math.min(getWidth() * .325f, getHeight() * .32f);
        cy = getHeight() * .47f;
        TogetherService service = TogetherService.instance;
        boolean receiving = service != null && service.receiving;
        boolean active = pressed || receiving;

        long now = SystemClock.elapsedRealtime();
        // The step is capped at 50 ms so a stalled frame doesn't make particles jump far.
        float dt = lastFrame == 0 ? .016f : Math.min(.05f, (now - lastFrame) / 1000f);
        lastFrame = now;
        // Three particles are added at most once per 130 ms while active, using the received emoji
        // when receiving.
        if (active && now - lastBurst > 130) {
            spawn(receiving ? receivedEmoji : activity.prefs.getString("emoji", "💋"), 3);
            lastBurst = now;
        }

        double pulse = .5 + .5 * Math.sin(now / 380.0);
        int accent = receiving ? Color.rgb(246, 168, 181) : MainActivity.GREEN;

        // Soft halo that fades to transparent at 1.65 r, brighter while active.
        paint.setShader(new RadialGradient(cx, cy, r * 1.65f, new int[]{
                active ? Color.argb(70, 158, 214, 115) : Color.argb(25, 150, 199, 110), Color.TRANSPARENT
        }, null, Shader.TileMode.CLAMP));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(cx, cy, r * 1.65f, paint);
        paint.setShader(null);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(d);
        paint.setColor(Color.rgb(44, 51, 44));
        canvas.drawCircle(cx, cy, r + 27 * d, paint);
        canvas.drawCircle(cx, cy, r + 15 * d, paint);

        if (active) {
            paint.setColor(accent);
            for (int ring = 0; ring < 3; ring++) {
                // Three rings are offset by a third of a 1600 ms cycle, e.g. at now % 1600 = 400
                // their progress is .25, .58 and .92, so each grows outward and its alpha (1 −
                // progress) × 75 fades.
                float progress = ((now % 1600) / 1600f + ring / 3f) % 1f;
                paint.setAlpha((int)((1 - progress) * 75));
                canvas.drawCircle(cx, cy, r + progress * 55 * d, paint);
            }
        }

        paint.setAlpha(255);
        paint.setStrokeWidth(3 * d);
        paint.setColor(active ? accent : Color.rgb(88, 112, 69));
        canvas.drawCircle(cx, cy, r, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(new LinearGradient(cx - r, cy - r, cx + r, cy + r, new int[]{
                active ? Color.rgb(53, 70, 43) : Color.rgb(38, 46, 34),
                Color.rgb(22, 27, 23)
        }, null, Shader.TileMode.CLAMP));
        // The fill is inset 6 dp so the 3 dp outline drawn above stays visible.
        canvas.drawCircle(cx, cy, r - 6 * d, paint);
        paint.setShader(null);

        // `Math.max` keeps the caption at least 27 dp below the top when the circle sits high.
        if (receiving)
            label(canvas, "ТЕБЯ КАСАЮТСЯ", Math.max(27 * d, cy - r - 58 * d), 11, accent, true);
        else
            label(canvas, "МЕЖДУ ВАМИ — ОДНО КАСАНИЕ", Math.max(27 * d, cy - r - 58 * d), 10, MainActivity.MUTED, false);

        String emoji = receiving ? receivedEmoji : activity.prefs.getString("emoji", "💋");
        paint.setTextSize(r * (active ? .86f : .80f));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.WHITE);
        paint.setTypeface(Typeface.DEFAULT); paint.setAlpha(255);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float baseline = cy - (fontMetrics.ascent + fontMetrics.descent) / 2;
        canvas.save();
        // A pressed emoji shrinks to 95% about the centre, and save/restore keeps the scale from
        // reaching later drawing.
        if (pressed) canvas.scale(.95f, .95f, cx, cy);
        EmojiArt.draw(activity, canvas, emoji, cx, cy, r * (active ? .94f : .88f), paint);
        canvas.restore();

        float textY = cy + r + 63 * d;
        label(canvas, receiving ? "Чувствуешь? Я рядом." : (pressed ? "Передаём твоё касание…" : "Прикоснись ко мне"), textY, 21, MainActivity.TEXT, true);
        label(canvas, pressed ? "Отпусти, чтобы остановить" : (receiving ? "Можно ответить своим касанием" : "Нажми или задержи палец"), textY + 27 * d, 14, MainActivity.MUTED, false);

        // Iterating backwards lets `remove(i)` drop expired particles without skipping the next
        // one.
        for (int i = particles.size() - 1; i >= 0; i--) {
            Particle p = particles.get(i); p.life -= dt;
            if (p.life <= 0) { particles.remove(i); continue; }
            // Gravity of 75 dp/s² is added to `vy` after the position moves.
            p.x += p.vx * dt; p.y += p.vy * dt; p.vy += 75 * d * dt;
            // Particles fade only in their last 0.4 s, e.g. `life` .2 gives alpha 127.
            paint.setAlpha((int)(255 * Math.min(1, p.life / .4f)));
            paint.setTextSize(p.size); paint.setTextAlign(Paint.Align.CENTER);
            canvas.save();
            canvas.rotate(p.rotation, p.x, p.y);
            EmojiArt.draw(activity, canvas, p.emoji, p.x, p.y, p.size, paint);
            canvas.restore();
        }
        paint.setAlpha(255);
        // Frames continue while active or while particles remain; otherwise `lastFrame` is reset
        // so the next run starts with the default step.
        if (active || !particles.isEmpty()) postInvalidateOnAnimation(); else lastFrame = 0;
    }

    void spawn(String emoji, int count) {
        // Width 0 means the view has not been laid out and the geometry is not set yet.
        if (getWidth() == 0) return;
        // The list is capped at 100 particles, so a burst may add fewer than `count`.
        for (int i = 0; i < count && particles.size() < 100; i++) {
            double a = random.nextDouble() * Math.PI * 2; Particle p = new Particle();
            // Particles start on a ring 12 dp outside the circle at a random angle.
            p.x = cx + (float)Math.cos(a) * (r + 12 * d);
            p.y = cy + (float)Math.sin(a) * (r + 12 * d);
            p.vx = (float)Math.cos(a) * (25 + random.nextFloat() * 55) * d;
            // The −55 dp/s term biases motion upward, e.g. angle 0 gives vy = −55 dp/s and angle
            // π/2 (bottom) gives +20 dp/s.
            p.vy = ((float)Math.sin(a) * 75 - 55) * d;
            p.size = (16 + random.nextFloat() * 15) * d;
            p.rotation = -30 + random.nextFloat() * 60;
            // Lifetime is between 1.4 and 2.4 s.
            p.max = p.life = 1.4f + random.nextFloat();
            p.emoji = emoji; particles.add(p);
        }
        invalidate();
    }

    public void incoming(String emoji, boolean start) {
        // A starting incoming touch bursts 20 particles, later ones 4.
        receivedEmoji = emoji; spawn(emoji, start ? 20 : 4); invalidate();
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Touches more than 12 dp outside the circle return false, so this view gets no
                // further events of that gesture.
                if (Math.hypot(event.getX() - cx, event.getY() - cy) > r + 12 * d) return false;
                pointer = event.getPointerId(0);
                TogetherService service = TogetherService.instance;
                // Without a ready service the pairing dialog opens, the event is consumed and
                // `pressed` stays false.
                if (service == null || !service.ready()) { activity.pairDialog(); return true; }
                pressed = service.startTouch();
                // Disallowing intercept stops a scrolling parent from taking the gesture
                // mid-press.
                if (pressed) { getParent().requestDisallowInterceptTouchEvent(true); spawn(activity.prefs.getString("emoji", "💋"), 16); invalidate(); }
                return true;
            case MotionEvent.ACTION_MOVE:
                int index = event.findPointerIndex(pointer);
                // The finger may drift to 45 dp outside the circle before the press ends; a
                // negative index means the tracked pointer is gone.
                if (index < 0 || Math.hypot(event.getX(index) - cx, event.getY(index) - cy) > r + 45 * d) release();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // Only lifting the finger that started the press ends it.
                if (event.getPointerId(event.getActionIndex()) == pointer) release();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: release(); return true;
        }
        return true;
    }

    @Override public boolean performClick() {
        super.performClick();
        TogetherService service = TogetherService.instance;
        if (service != null && service.startTouch()) {
            spawn(activity.prefs.getString("emoji", "💋"), 16);
            // A click, e.g. from accessibility, acts as a short tap: the touch starts and stops
            // 150 ms later.
            postDelayed(service::stopTouch, 150);
        }
        return true;
    }

    /**
     * `stopTouch` is called even when nothing was pressed.
     */
    public void release() { pressed = false; pointer = -1; TogetherService service = TogetherService.instance; if (service != null) service.stopTouch(); invalidate(); }
    @Override protected void onDetachedFromWindow() { release(); super.onDetachedFromWindow(); }
    @Override public void onWindowFocusChanged(boolean focused) { super.onWindowFocusChanged(focused); if (!focused) release(); }
}
