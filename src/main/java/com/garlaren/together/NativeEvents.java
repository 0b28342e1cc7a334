/*
 * Long-polls a server for JSON event frames on one thread and posts commands on another, passing
 * each element of a response's "events" array to a Listener as a string. Both paths call the same
 * Request, which by default is the HTTP method below. Each poll sends back the cursor from the
 * previous response, and the cursor resets to empty when the access token changes. close stops
 * both executors and disconnects any connection still open.
 */
package com.garlaren.together;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class NativeEvents implements AutoCloseable {
    interface Listener { void frame(String json); void connected(); void failed(String error); }
    interface Request { JSONObject run(String method, String token, String cursor, JSONObject body) throws Exception; }
    private final Supplier<String> token; private final Listener listener; private final Request request;
    private final ExecutorService polling = Executors.newSingleThreadExecutor();
    /**
     * One worker with a 32-slot queue; when the queue is full, execute throws, and send reports
     * that as false.
     */
    private final ThreadPoolExecutor commands = new ThreadPoolExecutor(1,1,0,TimeUnit.MILLISECONDS,new ArrayBlockingQueue<>(32));
    private volatile boolean closed; private volatile HttpURLConnection pollConnection,commandConnection; /** The server origin, a setting (AppHttp.origin). */ volatile String origin=AppHttp.DEFAULT;
    NativeEvents(Supplier<String> token, Listener listener) { this.token=token; this.listener=listener; this.request=this::request; }
    NativeEvents(Supplier<String> token, Listener listener, Request request) { this.token=token; this.listener=listener; this.request=request; }
    /**
     * An empty token waits one second and does not count as a failure. Each failure calls failed
     * and sleeps retry seconds, capped at 10, so the waits run 1s, 2s and so on until a success
     * resets the count. The closed checks keep a result that arrives during close from reaching
     * the listener.
     */
    void start() { polling.execute(() -> { String lastToken=""; String cursor=""; for(int retry=0;!closed;){ try { String access=token.get(); if(access.isEmpty()){ Thread.sleep(1000); continue; } if(!access.equals(lastToken)){ lastToken=access; cursor=""; } JSONObject body=request.run("GET",access,cursor,null); if(closed) return; listener.connected(); frames(body); cursor=body.optString("cursor"); retry=0; } catch(InterruptedException e){ Thread.currentThread().interrupt(); return; } catch(Exception e){ if(closed) return; retry++; listener.failed(e.getClass().getSimpleName()); try { Thread.sleep(Math.min(10000L,retry*1000L)); } catch(InterruptedException ignored){ return; } } } }); }
    /**
     * False means closed, no token or a full queue; true only means queued, and the token is read
     * again when the task runs. A touch command whose phase is not "stop" is skipped if it waited
     * over 1.2 s before running, so stale moves are dropped while a stop is still sent.
     */
    boolean send(JSONObject command){ if(closed||token.get().isEmpty()) return false; long queued=System.nanoTime(); try { commands.execute(() -> { if(closed) return; try { /* touch moves queued too long are stale and dropped */ if("touch".equals(command.optString("type"))&&!"stop".equals(command.optString("phase"))&&System.nanoTime()-queued>1_200_000_000L) return; JSONObject body=request.run("POST",token.get(),"",command); if(!closed) frames(body); } catch(Exception e){ if(!closed) listener.failed(e.getClass().getSimpleName()); } }); return true; } catch(RejectedExecutionException ignored){ return false; } }
    /**
     * With no "events" array nothing is delivered; an element that is not an object throws
     * JSONException into the caller's failure handling.
     */
    private void frames(JSONObject body) throws JSONException { JSONArray events=body.optJSONArray("events"); if(events==null) return; for(int i=0;i<events.length();i++) listener.frame(events.getJSONObject(i).toString()); }
    /**
     * GET carries the URL-encoded cursor and a 28-second read timeout for the long poll; POST
     * sends fixed-length UTF-8 JSON with an 8-second timeout. Redirects are not followed, so any
     * status other than 200, including 3xx, throws. A body over 4 MiB throws while it is being
     * read. finally disconnects the connection and clears its stored field.
     */
    private JSONObject request(String method,String token,String cursor,JSONObject body) throws Exception { HttpURLConnection connection=(HttpURLConnection)new URL(origin+"/together/native/events"+(method.equals("GET")?"?cursor="+URLEncoder.encode(cursor,"UTF-8"):"")).openConnection(); if(method.equals("GET")) pollConnection=connection; else commandConnection=connection; try { connection.setConnectTimeout(8000); connection.setReadTimeout(method.equals("GET")?28000:8000); connection.setUseCaches(false); connection.setInstanceFollowRedirects(false); connection.setRequestMethod(method); connection.setRequestProperty("Authorization","Bearer "+token); connection.setRequestProperty("Accept","application/json"); if(body!=null){ connection.setDoOutput(true); connection.setRequestProperty("Content-Type","application/json"); byte[] data=body.toString().getBytes(StandardCharsets.UTF_8); connection.setFixedLengthStreamingMode(data.length); try(OutputStream out=connection.getOutputStream()){ out.write(data); } } int status=connection.getResponseCode(); if(status!=200) throw new IOException("HTTP "+status); try(InputStream input=connection.getInputStream(); ByteArrayOutputStream result=new ByteArrayOutputStream()){ byte[] chunk=new byte[8192]; for(int read; (read=input.read(chunk))!=-1;){ result.write(chunk,0,read); if(result.size()>4*1024*1024) throw new IOException("Response too large"); } return new JSONObject(result.toString("UTF-8")); } } finally { connection.disconnect(); if(method.equals("GET")) pollConnection=null; else commandConnection=null; } }
    /**
     * closed is set first so that workers stop delivering; disconnecting unblocks pending reads
     * before the threads are interrupted.
     */
    @Override public void close(){ closed=true; HttpURLConnection currentPoll=pollConnection,currentCommand=commandConnection; if(currentPoll!=null) currentPoll.disconnect(); if(currentCommand!=null) currentCommand.disconnect(); polling.shutdownNow(); commands.shutdownNow(); }
}
