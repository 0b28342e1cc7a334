/*
 * Builds and shows the settings sheet as a dialog pinned to the bottom of the screen: a drag
 * handle, a title, then a scrolling list with a profile row followed by ten setting rows. Row text
 * comes from the activity's preferences and from the running service's state JSON, read once when
 * the sheet is built. Tapping any row dismisses the sheet before acting.
 */
package com.garlaren.together;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.json.JSONObject;

final class SettingsUi {
static void show(MainActivity activity) {
        Dialog dialog = new Dialog(activity, R.style.DialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = activity.column(); root.setPadding(activity.dp(20),activity.dp(14),activity.dp(20),activity.dp(22)); root.setBackground(activity.bg(MainActivity.PANEL,28));
        View handle=new View(activity); handle.setBackground(activity.bg(0x557c9a83,4)); LinearLayout.LayoutParams hp=new LinearLayout.LayoutParams(activity.dp(38),activity.dp(4)); hp.gravity=Gravity.CENTER; hp.bottomMargin=activity.dp(20); root.addView(handle,hp);
        TextView ttl=activity.text("Настройки",25,MainActivity.TEXT); ttl.setTypeface(null,Typeface.BOLD); root.addView(ttl);
        TextView desc=activity.text("Твоя Garlaren",13,MainActivity.MUTED); desc.setPadding(0,activity.dp(4),0,activity.dp(16)); root.addView(desc);
        ScrollView sv=new ScrollView(activity); LinearLayout list=activity.column(); sv.addView(list); root.addView(sv,new LinearLayout.LayoutParams(-1,0,1));
        // With no running service, an empty JSONObject stands in, so the profile row falls back to
        // the "Я" name and the opt* defaults for id and avatar version.
        JSONObject st=TogetherService.instance==null?new JSONObject():TogetherService.instance.state;
        LinearLayout profile=new LinearLayout(activity); profile.setGravity(Gravity.CENTER_VERTICAL); profile.setPadding(0,activity.dp(8),0,activity.dp(12));
        profile.addView(ProfileUi.avatar(activity,st.optString("name","Я"),st.optString("meId"),st.optLong("avatarVersion"),58),new LinearLayout.LayoutParams(activity.dp(58),activity.dp(58)));
        TextView avatarLabel=activity.text("Моя аватарка",17,MainActivity.GREEN); avatarLabel.setPadding(activity.dp(16),0,0,0); UiIcons.end(activity,avatarLabel,"right",13); profile.addView(avatarLabel);
        // Dismissing first means the avatar chooser opens on its own rather than over this sheet.
        profile.setOnClickListener(v->{ dialog.dismiss(); ProfileUi.choose(activity); }); list.addView(profile);
        // titles, icons and subs are parallel arrays sharing one item index; all three must keep
        // the same length and order.
        String[] titles={"Моё имя","Друзья","Касания","Звуки и уведомления","Связь в фоне","Фоновое подключение","Удалить друга","О приложении","Звуки кнопок","Микрофон"};
        String[] icons={"user","friends","heart","bell","moon","power","trash","info","audio","audio"};
        // Subtitles are evaluated only here, so a changed preference shows up only when the sheet
        // is rebuilt.
        String[] subs={"Как тебя видят близкие","Список и добавление по коду",activity.prefs.getBoolean("vibration",true)?"Включены":"На паузе","Выбрать и прослушать звуки",activity.backgroundAllowed()?"Без ограничений батареи":"Разрешить при выключенном экране",ConnectionRecovery.status(activity),"Выбранный собеседник","Garlaren 1.6.8",activity.prefs.getBoolean("uiSounds",true)?"Включены":"Выключены","Разрешение для записи и звонков"};
        // Display order differs from item index: e.g. position 3 shows item 8 (button sounds) and
        // position 5 shows item 9 (microphone), slotting them between the other entries.
        int[] order={0,1,2,8,3,9,4,5,6,7};
        for(int pos=0; pos<order.length; pos++) {
            int i=order[pos]; LinearLayout row=new LinearLayout(activity); row.setGravity(Gravity.CENTER_VERTICAL); row.setPadding(activity.dp(2),activity.dp(8),activity.dp(2),activity.dp(8));
            // The drawable is looked up by name, e.g. "trash" resolves to ui_trash; item 6 (remove
            // friend) gets a reddish tint to mark it as destructive.
            ImageView icon=new ImageView(activity); icon.setImageResource(activity.getResources().getIdentifier("ui_"+icons[i],"drawable",activity.getPackageName())); icon.setColorFilter(i==6?0xffd38a83:MainActivity.GREEN); icon.setPadding(activity.dp(10),activity.dp(10),activity.dp(10),activity.dp(10)); icon.setBackground(activity.bg(0xff293c32,15)); row.addView(icon,new LinearLayout.LayoutParams(activity.dp(42),activity.dp(42)));
            LinearLayout texts=activity.column(); texts.setPadding(activity.dp(13),0,0,0); TextView title=activity.text(titles[i],16,i==6?0xffe6aaa1:MainActivity.TEXT); TextView subtitle=activity.text(subs[i],12,MainActivity.MUTED); subtitle.setPadding(0,activity.dp(4),0,0); texts.addView(title); texts.addView(subtitle); row.addView(texts,new LinearLayout.LayoutParams(0,-2,1));
            ImageView chev=new ImageView(activity); chev.setImageResource(R.drawable.ui_right); chev.setColorFilter(MainActivity.MUTED); row.addView(chev,new LinearLayout.LayoutParams(activity.dp(13),activity.dp(18)));
            // Item 8 flips uiSounds and calls show again so its subtitle reflects the new value;
            // item 9 opens the system app-details screen; every other item passes its item index,
            // not its list position, to settingsAction.
            row.setOnClickListener(v->{ activity.sounds.play("tap"); dialog.dismiss(); if(i==8){ activity.prefs.edit().putBoolean("uiSounds",!activity.prefs.getBoolean("uiSounds",true)).apply(); show(activity);} else if(i==9) activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:"+activity.getPackageName()))); else activity.settingsAction(i); });
            list.addView(row,new LinearLayout.LayoutParams(-1,activity.dp(67)));
        }
        // The window size is set after show(). Height is the smaller of 720dp and 88% of the
        // screen, e.g. a 2000px screen at 3x density gives min(2160, 1760) = 1760px; lp.y lifts
        // the bottom-gravity sheet 8dp off the edge.
        dialog.setContentView(root); Window w=dialog.getWindow(); w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); w.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); w.setDimAmount(.55f); w.setGravity(Gravity.BOTTOM); dialog.show(); w.setLayout(activity.getResources().getDisplayMetrics().widthPixels-activity.dp(16),Math.min(activity.dp(720),(int)(activity.getResources().getDisplayMetrics().heightPixels*.88))); WindowManager.LayoutParams lp=w.getAttributes(); lp.y=activity.dp(8); w.setAttributes(lp);
    }
}
