/*
 * Draws an emoji through EmojiArt at 29 dp, centred on a button with no text, and plays the
 * activity's "tap" sound when a touch ends.
 */
package com.garlaren.together;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.widget.Button;

final class QuickEmojiButton extends Button {
    private final MainActivity activity; private final String emoji; private final Paint paint=new Paint(Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
    /**
     * Returning false leaves normal click handling in place. The sound plays on ACTION_UP only
     * while the button is enabled, and the system click sound is turned off.
     */
    QuickEmojiButton(MainActivity activity,String emoji){ super(activity); this.activity=activity; this.emoji=emoji; setText(""); setPadding(0,0,0,0); setMinWidth(0); setMinimumWidth(0); setIncludeFontPadding(false); setContentDescription("Выбрать "+emoji); setSoundEffectsEnabled(false); setOnTouchListener((button,event)->{ if(event.getAction()==MotionEvent.ACTION_UP&&button.isEnabled()) activity.sounds.play("tap"); return false; }); }
    @Override protected void onDraw(Canvas canvas){ super.onDraw(canvas); EmojiArt.draw(activity,canvas,emoji,getWidth()/2f,getHeight()/2f,activity.dp(29f),paint); }
}
