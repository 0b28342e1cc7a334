/*
 * Builds round avatar views, loads profile pictures into them, and lets the user choose and upload
 * a new picture. avatar places the name's first letter beneath an ImageView and calls bind. bind
 * fetches the image for an id and version on a two-thread pool and caches the decoded bitmaps.
 * choose opens the document picker with request code 204. saveAvatar takes the chosen Uri,
 * downsamples, orients and crops the image, uploads it, then refreshes the activity.
 */
package com.garlaren.together;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.LruCache;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class ProfileUi {
    /**
     * The cache counts entries, not bytes, so it holds up to 48 bitmaps of any size.
     */
    static final ExecutorService workers=Executors.newFixedThreadPool(2); static final LruCache<String,Bitmap> cache=new LruCache<>(48);
    /**
     * Child 0 shows the first letter, or ♡ for an empty name, at a third of size; bind expects the
     * ImageView at child 1.
     */
    static FrameLayout avatar(MainActivity activity,String name,String id,long version,int size){ FrameLayout frame=new FrameLayout(activity); frame.setBackground(activity.bg(0xff3f6046,size)); frame.setClipToOutline(true); TextView letter=activity.text(name.isEmpty()?"♡":name.substring(0,1).toUpperCase(),size/3,MainActivity.GREEN); letter.setGravity(Gravity.CENTER); frame.addView(letter,new FrameLayout.LayoutParams(-1,-1)); ImageView image=new ImageView(activity); image.setScaleType(ImageView.ScaleType.CENTER_CROP); frame.addView(image,new FrameLayout.LayoutParams(-1,-1)); bind(activity,frame,id,version); return frame; }
    /**
     * The "id:version" tag skips rebinding the same picture and drops late results: a frame
     * retagged before its download ends keeps its new state. A version of 0 or below, or an empty
     * id, shows only the letter. Download and decode failures are ignored.
     */
    static void bind(MainActivity activity,FrameLayout frame,String id,long version){ String key=id+":"+version; if(key.equals(frame.getTag())) return; frame.setTag(key); ImageView image=(ImageView)frame.getChildAt(1); image.setImageDrawable(null); if(version<=0||id.isEmpty()) return; Bitmap cached=cache.get(key); if(cached!=null){ image.setImageBitmap(cached); return; } workers.execute(()->{ try { byte[] data=AppHttp.request(activity,"/profile/avatar/"+id+"?v="+version,"GET",null,null); Bitmap bitmap=BitmapFactory.decodeByteArray(data,0,data.length); if(bitmap==null) return; cache.put(key,bitmap); activity.runOnUiThread(()->{ if(!activity.isDestroyed()&&key.equals(frame.getTag())) image.setImageBitmap(bitmap); }); } catch(Exception ignored){} }); }
    static void choose(MainActivity activity){ try { Intent picker=new Intent(Intent.ACTION_OPEN_DOCUMENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE); activity.startActivityForResult(picker,204); } catch(Exception e){ activity.toast("Не удалось открыть галерею"); } }
    /**
     * The Uri is opened three times. The first pass reads bounds only. The second decodes with a
     * power-of-two inSampleSize that keeps the longer edge at most 1600: 4000 px gives 4, for 1000
     * px. The third reads EXIF orientation. The centred square is scaled to 512×512 and uploaded
     * as JPEG at quality 88.
     */
    static void saveAvatar(MainActivity activity,Uri uri){ if(uri==null) return; activity.toast("Сохраняем аватарку…"); workers.execute(()->{ try { Bitmap source; BitmapFactory.Options options=new BitmapFactory.Options(); options.inJustDecodeBounds=true; try(InputStream input=activity.getContentResolver().openInputStream(uri)){ BitmapFactory.decodeStream(input,null,options); } if(options.outWidth<=0||options.outHeight<=0) throw new IOException(); options.inSampleSize=1; while(Math.max(options.outWidth,options.outHeight)/options.inSampleSize>1600) options.inSampleSize*=2; options.inJustDecodeBounds=false; try(InputStream input=activity.getContentResolver().openInputStream(uri)){ source=BitmapFactory.decodeStream(input,null,options); } if(source==null) throw new IOException(); /* orientation is best effort; a failure keeps the unrotated image */ try(InputStream input=activity.getContentResolver().openInputStream(uri)){ ExifInterface exif=new ExifInterface(input); int orientation=exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL); Matrix matrix=new Matrix(); if(orientation==ExifInterface.ORIENTATION_ROTATE_90) matrix.postRotate(90); else if(orientation==ExifInterface.ORIENTATION_ROTATE_180) matrix.postRotate(180); else if(orientation==ExifInterface.ORIENTATION_ROTATE_270) matrix.postRotate(270); else if(orientation==ExifInterface.ORIENTATION_FLIP_HORIZONTAL) matrix.preScale(-1,1); if(!matrix.isIdentity()) source=Bitmap.createBitmap(source,0,0,source.getWidth(),source.getHeight(),matrix,true); } catch(Exception ignored){} int edge=Math.min(source.getWidth(),source.getHeight()); Bitmap square=Bitmap.createBitmap(source,(source.getWidth()-edge)/2,(source.getHeight()-edge)/2,edge,edge); Bitmap profile=Bitmap.createScaledBitmap(square,512,512,true); ByteArrayOutputStream output=new ByteArrayOutputStream(); profile.compress(Bitmap.CompressFormat.JPEG,88,output); AppHttp.request(activity,"/profile/avatar","PUT",output.toByteArray(),"image/jpeg"); activity.runOnUiThread(()->{ activity.toast("Аватарка обновлена"); activity.refresh(); }); } catch(Exception e){ activity.runOnUiThread(()->activity.toast("Не удалось сохранить фото. Проверь подключение и попробуй ещё раз.")); } }); }
}
