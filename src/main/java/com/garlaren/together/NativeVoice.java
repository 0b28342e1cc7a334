/*
 * Records microphone audio to a temporary AAC file and passes it as base64 to the page in a
 * ClassicView's WebView. start begins a recording. stop finishes it, reads the file on a
 * background thread and pushes it to the page in chunks; it also runs when the size or duration
 * limit is hit. cancel discards a recording. recorder and sending keep a new recording from
 * starting while one is recording or still being sent.
 */
package com.garlaren.together;

import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.Base64;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;

final class NativeVoice {
    final ClassicView view; MediaRecorder recorder; File file; long started; boolean sending; String recordingPair="";
    NativeVoice(ClassicView view){ this.view=view; }
    /**
     * The recording is capped at 7.5 MB or 15 minutes, and reaching either calls stop. Any setup
     * failure cancels and reports the error to the page.
     */
    void start(){ if(recorder!=null||sending) return; try { recordingPair=view.pairId; file=File.createTempFile("voice-",".m4a",view.activity.getCacheDir()); recorder=new MediaRecorder(); recorder.setAudioSource(MediaRecorder.AudioSource.MIC); recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4); recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC); recorder.setAudioEncodingBitRate(64000); recorder.setAudioSamplingRate(44100); recorder.setOutputFile(file.getAbsolutePath()); recorder.setMaxFileSize(7_500_000); recorder.setMaxDuration(15*60*1000); recorder.setOnInfoListener((mediaRecorder,what,extra)->{ if(what==MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED||what==MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) stop(); }); TogetherService service=TogetherService.instance; if(service!=null) service.audioForeground(true); recorder.prepare(); recorder.start(); started=SystemClock.elapsedRealtime(); view.active=true; js("window.GarlarenVoiceStarted&&window.GarlarenVoiceStarted()"); } catch(Exception error){ cancel(); fail("Не удалось включить микрофон. Проверь разрешение и не занят ли он другим приложением."); } }
    /**
     * recorder.stop throws for recordings too short to hold data, and that case discards the file.
     * The file is read and deleted off the UI thread; the chunks are then pushed from the UI
     * thread into a freshly emptied window.__nativeVoiceParts.
     */
    void stop(){ if(recorder==null) return; double seconds=(SystemClock.elapsedRealtime()-started)/1000.0; try { recorder.stop(); } catch(RuntimeException tooShort){ cancel(); fail("Запись слишком короткая. Подержи запись хотя бы секунду."); return; } recorder.release(); recorder=null; view.active=false; TogetherService service=TogetherService.instance; if(service!=null) service.audioForeground(false); sending=true; File source=file; file=null; js("window.GarlarenVoiceStopped&&window.GarlarenVoiceStopped()"); new Thread(()->{ try { byte[] bytes=Files.readAllBytes(source.toPath()); String encoded=Base64.encodeToString(bytes,Base64.NO_WRAP); view.activity.runOnUiThread(()->{ js("window.__nativeVoiceParts=[]"); sendChunk(encoded,0,bytes.length,seconds); }); } catch(Exception error){ view.activity.runOnUiThread(()->{ sending=false; fail("Не удалось прочитать запись. Попробуй ещё раз."); }); } finally { source.delete(); } },"GarlarenVoice").start(); }
    /**
     * Each slice of up to 48,000 characters is pushed, and the next is sent from the
     * evaluateJavascript callback, which keeps them in order: 100,000 characters go as 48,000,
     * 48,000 and 4,000. A changed pair or a missing WebView abandons the send.
     */
    void sendChunk(String encoded,int offset,int totalBytes,double seconds){ if(view.web==null||!view.pairId.equals(recordingPair)){ sending=false; return; } if(offset<encoded.length()){ int end=Math.min(encoded.length(),offset+48_000); view.web.evaluateJavascript("window.__nativeVoiceParts.push("+JSONObject.quote(encoded.substring(offset,end))+")",value->sendChunk(encoded,end,totalBytes,seconds)); } else { js("window.GarlarenVoiceReady("+totalBytes+","+seconds+")"); sending=false; } }
    void cancel(){ if(recorder!=null){ try { recorder.reset(); recorder.release(); } catch(Exception ignored){} recorder=null; } if(file!=null){ file.delete(); file=null; } view.active=false; TogetherService service=TogetherService.instance; if(service!=null) service.audioForeground(false); }
    void fail(String message){ js("window.GarlarenVoiceError&&window.GarlarenVoiceError("+JSONObject.quote(message)+")"); } void js(String script){ if(view.web!=null) view.web.evaluateJavascript(script,null); }
}
