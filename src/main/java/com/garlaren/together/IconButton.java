/*
 * Draws a tinted drawable icon centred in a text-less button, with an optional green count badge
 * at its top-right, and plays a sound on each enabled release.
 */
package com.garlaren.together;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.Button;

final class IconButton extends Button {
    final Drawable icon; int count;
    IconButton(MainActivity context, String id, String label) {
        super(context);
        // The drawable is found by the name "ui_" + id. mutate() keeps the tint from changing
        // other users of the same drawable.
        icon = context.getDrawable(context.getResources().getIdentifier("ui_" + id, "drawable", context.getPackageName())).mutate();
        setText(""); setContentDescription(label); setTooltipText(label); setSoundEffectsEnabled(false);
        setMinWidth(0); setMinimumWidth(0); setPadding(0, 0, 0, 0); setTextColor(MainActivity.MUTED);
        setBackground(context.bg(Color.TRANSPARENT, 22));
        setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP && v.isEnabled())
                context.sounds.play(id.equals("chat") ? "chat" : id.equals("audio") || id.equals("video") ? "audio" : id.equals("settings") ? "settings" : "tap");
            return false;
        });
    }
    void badge(int value) { count = value; invalidate(); }
    protected void onDraw(Canvas canvas) {
        // The icon is fixed at 25dp and centred, and it is tinted with the current text colour.
        int size = (int) (25 * getResources().getDisplayMetrics().density);
        int left = (getWidth() - size) / 2, top = (getHeight() - size) / 2;
        icon.setTint(getCurrentTextColor());
        icon.setBounds(left, top, left + size, top + size);
        icon.draw(canvas);
        if (count > 0) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG); paint.setColor(MainActivity.GREEN);
            float radius = 8 * getResources().getDisplayMetrics().density;
            canvas.drawCircle(left + size, top + 2, radius, paint);
            paint.setColor(MainActivity.BG); paint.setTextSize(radius * 1.25f); paint.setTextAlign(Paint.Align.CENTER);
            // The badge is centred on the icon's top-right corner; counts above 9 show "9+", and
            // zero or less draws no badge.
            canvas.drawText(count > 9 ? "9+" : String.valueOf(count), left + size, top + 2 + radius * .42f, paint);
        }
    }
}
