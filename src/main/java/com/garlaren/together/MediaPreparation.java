/*
 * Prepares a picked attachment for sending by writing it to a temp file in the app cache, capped
 * at LIMIT bytes. Non-GIF images not sent as original are decoded with subsampling, turned by
 * their EXIF orientation, scaled down and re-encoded as JPEG on a worker thread, which posts its
 * result through the main-thread handler. Videos not sent as original are transcoded by a Media3
 * Transformer to H.264 and AAC, and the export then runs back through prepare in original mode for
 * the size check. cancel sets a flag that drops later results and stops any running export, while
 * pruneCache separately deletes matching temp files older than a day.
 */
package com.garlaren.together;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.effect.Presentation;
import androidx.media3.transformer.Composition;
import androidx.media3.transformer.EditedMediaItem;
import androidx.media3.transformer.Effects;
import androidx.media3.transformer.ExportException;
import androidx.media3.transformer.ExportResult;
import androidx.media3.transformer.Transformer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

final class MediaPreparation {
    /**
     * 104857600 bytes, enforced while streaming in copy and again on the finished file's length.
     */
    static final int LIMIT = 100 * 1024 * 1024;

    /**
     * After ready the temp file is no longer deleted here, so the receiver must dispose of it;
     * failed carries a message meant for display.
     */
    interface Result {
        void ready(File file, String mime, String name);
        void failed(String message);
    }

    final Context context;
    final Handler ui = new Handler(Looper.getMainLooper());
    /**
     * Once set it is never cleared here, and results arriving afterwards are dropped, with a ready
     * file deleted instead of delivered.
     */
    boolean cancelled;
    /**
     * Both fields track the running video export so cleanup can cancel it and delete its partial
     * output.
     */
    Transformer transformer;
    File output;

    MediaPreparation(Context context) {
        this.context = context;
    }

    // When original is true the file is copied as is; otherwise images are re-encoded and videos transcoded.
    void prepare(Uri uri, String mime, String name, boolean original,
                 boolean lowQuality, Result callback) {
        // mime must be non-null; every other case, originals included, is handled on a new thread.
        if (!original && mime.startsWith("video/")) {
            video(uri, name, lowQuality, callback);
            return;
        }
        new Thread(() -> {
            File target = null;
            try {
                // The attachment- prefix matches what pruneCache deletes.
                target = File.createTempFile("attachment-", ".tmp", context.getCacheDir());
                String outputMime = mime;
                String outputName = name;
                // GIFs skip re-encoding so their bytes are copied unchanged.
                if (!original && mime.startsWith("image/") && !mime.equals("image/gif")) {
                    int maxEdge = lowQuality ? 1280 : 2560;
                    BitmapFactory.Options bounds = new BitmapFactory.Options();
                    // This first pass reads only the dimensions and allocates no pixels.
                    bounds.inJustDecodeBounds = true;
                    try (InputStream boundsInput = context.getContentResolver().openInputStream(uri)) {
                        BitmapFactory.decodeStream(boundsInput, null, bounds);
                    }
                    if (bounds.outWidth <= 0) throw new IOException("Не удалось прочитать изображение");

                    // Subsample while decoding so the bitmap is at most twice the target edge.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 1;
                    // The decoded long edge is kept at most twice maxEdge; for example 8000 px
                    // with maxEdge 2560 gives 8000 > 5120, so the size doubles to 2, and 4000
                    // stops the loop.
                    while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > maxEdge * 2) {
                        options.inSampleSize *= 2;
                    }
                    Bitmap bitmap;
                    // A fresh stream is opened because the bounds pass consumed the previous one.
                    try (InputStream imageInput = context.getContentResolver().openInputStream(uri)) {
                        bitmap = BitmapFactory.decodeStream(imageInput, null, options);
                    }
                    if (bitmap == null) throw new IOException("Не удалось прочитать изображение");

                    Matrix matrix = new Matrix();
                    // An IOException here leaves the identity matrix, so the image is kept
                    // unrotated rather than failing.
                    try (InputStream orientationInput = context.getContentResolver().openInputStream(uri)) {
                        ExifInterface exif = new ExifInterface(orientationInput);
                        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                            case ExifInterface.ORIENTATION_ROTATE_90 -> matrix.setRotate(90);
                            case ExifInterface.ORIENTATION_ROTATE_180 -> matrix.setRotate(180);
                            case ExifInterface.ORIENTATION_ROTATE_270 -> matrix.setRotate(270);
                            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> matrix.setScale(-1, 1);
                            case ExifInterface.ORIENTATION_FLIP_VERTICAL -> matrix.setScale(1, -1);
                            // Transpose is a 90° turn then a horizontal mirror, and transverse is
                            // a 270° turn then a mirror.
                            case ExifInterface.ORIENTATION_TRANSPOSE -> { matrix.setRotate(90); matrix.postScale(-1, 1); }
                            case ExifInterface.ORIENTATION_TRANSVERSE -> { matrix.setRotate(270); matrix.postScale(-1, 1); }
                            default -> {}
                        }
                    } catch (IOException ignored) {
                    }
                    if (!matrix.isIdentity()) {
                        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                                bitmap.getHeight(), matrix, true);
                        // createBitmap can return the same instance, which must not be recycled.
                        if (rotated != bitmap) bitmap.recycle();
                        bitmap = rotated;
                    }

                    // For example, a 4000×3000 bitmap with maxEdge 2560 gives a scale of 0.64 and
                    // becomes 2560×1920; a smaller image keeps scale 1 and is not resized.
                    float scale = Math.min(1f, maxEdge / (float) Math.max(bitmap.getWidth(), bitmap.getHeight()));
                    if (scale < 1f) {
                        Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                                Math.max(1, Math.round(bitmap.getWidth() * scale)),
                                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
                        bitmap.recycle();
                        bitmap = scaled;
                    }
                    try (OutputStream outputStream = new FileOutputStream(target)) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, lowQuality ? 72 : 90, outputStream);
                    }
                    bitmap.recycle();
                    // Only the last extension is swapped, so photo.png becomes photo.jpg,
                    // archive.tar.gz becomes archive.tar.jpg, and a name without a dot gains .jpg.
                    outputName = name.replaceFirst("\\.[^.]+$", "") + ".jpg";
                    outputMime = "image/jpeg";
                } else {
                    try (InputStream input = context.getContentResolver().openInputStream(uri);
                         OutputStream outputStream = new FileOutputStream(target)) {
                        copy(input, outputStream);
                    }
                }
                // Re-encoded images never pass through copy, so this is their only size check.
                if (target.length() > LIMIT) {
                    target.delete();
                    throw new IOException("Файл больше 100 МБ. Выбери SD-качество или более короткое видео.");
                }
                String readyMime = outputMime;
                String readyName = outputName;
                File readyTarget = target;
                ui.post(() -> {
                    // If cancel ran before this posted task, the file is deleted instead of
                    // delivered.
                    if (!cancelled) callback.ready(readyTarget, readyMime, readyName);
                    else readyTarget.delete();
                });
            } catch (Exception | OutOfMemoryError error) {
                // OutOfMemoryError is caught too, since decoding large bitmaps can exhaust the
                // heap; the partial file is removed either way.
                if (target != null) target.delete();
                ui.post(() -> {
                    if (!cancelled) {
                        callback.failed(error.getMessage() == null
                                ? "Не удалось подготовить файл" : error.getMessage());
                    }
                });
            }
        }, "GarlarenMedia").start();
    }

    private void video(Uri uri, String name, boolean lowQuality, Result callback) {
        try {
            // Only the unique name is kept, and the empty file is deleted so the export writes to
            // a path that does not yet exist.
            output = File.createTempFile("media-export-", ".mp4", context.getCacheDir());
            output.delete();
            // Presentation scales frames to 480 or 720 pixels high.
            EditedMediaItem item = new EditedMediaItem.Builder(MediaItem.fromUri(uri))
                    .setEffects(new Effects(Collections.emptyList(), Collections.singletonList(
                            Presentation.createForHeight(lowQuality ? 480 : 720))))
                    .build();
            transformer = new Transformer.Builder(context)
                    .setVideoMimeType(MimeTypes.VIDEO_H264)
                    .setAudioMimeType(MimeTypes.AUDIO_AAC)
                    .addListener(new Transformer.Listener() {
                        @Override public void onCompleted(Composition composition, ExportResult exportResult) {
                            // output is not nulled, so a later cleanup still deletes this
                            // intermediate file; the name's extension is swapped for .mp4 the same
                            // way images get .jpg.
                            File exported = output;
                            transformer = null;
                            // The transcoded file is then copied through the regular path to check its size.
                            prepare(Uri.fromFile(exported), MimeTypes.VIDEO_MP4,
                                    name.replaceFirst("\\.[^.]+$", "") + ".mp4", true, lowQuality,
                                    new Result() {
                                        // These run from the ui handler only when not cancelled,
                                        // and each removes the intermediate export once it has
                                        // been copied or rejected.
                                        @Override public void ready(File file, String mime, String fileName) {
                                            exported.delete();
                                            callback.ready(file, mime, fileName);
                                        }
                                        @Override public void failed(String message) {
                                            exported.delete();
                                            callback.failed(message);
                                        }
                                    });
                        }
                        @Override public void onError(Composition composition, ExportResult exportResult,
                                                      ExportException exception) {
                            // cleanup cancels the Transformer and deletes its partial output
                            // before failure is reported.
                            cleanup();
                            if (!cancelled) callback.failed("Не удалось преобразовать видео. Можно отправить его без сжатия.");
                        }
                    })
                    .build();
            // start returns at once, and the outcome arrives through the listener.
            transformer.start(item, output.getAbsolutePath());
        } catch (Exception error) {
            cleanup();
            // Setup failures are reported directly on the calling thread, not through the ui
            // handler.
            callback.failed("Не удалось подготовить видео. Выбери отправку без сжатия.");
        }
    }

    static void copy(InputStream input, OutputStream output) throws IOException {
        // A null stream, which openInputStream can return, becomes an IOException.
        if (input == null) throw new IOException("Файл недоступен");
        byte[] buffer = new byte[32 * 1024];
        int read;
        long total = 0;
        while ((read = input.read(buffer)) != -1) {
            total += read;
            // Exactly LIMIT bytes passes, but one more byte throws before it is written; bytes
            // already written stay in output, and prepare deletes the target in its catch.
            if (total > LIMIT) throw new IOException("Максимальный размер одного файла — 100 МБ");
            output.write(buffer, 0, read);
        }
    }

    static void pruneCache(Context context) {
        new Thread(() -> {
            File[] files = context.getCacheDir().listFiles();
            if (files == null) return;
            // The boundary is 86,400,000 ms, or one day, before now.
            long boundary = System.currentTimeMillis() - 24L * 60L * 60L * 1000L;
            for (File file : files) {
                // Only files with these three prefixes are removed, so other cache content is left
                // alone.
                if (file.isFile() && file.lastModified() < boundary
                        && (file.getName().startsWith("attachment-")
                        || file.getName().startsWith("media-export-")
                        || file.getName().startsWith("capture-"))) {
                    file.delete();
                }
            }
        }, "MediaCacheCleanup").start();
    }

    void cancel() {
        // The flag is set first so results posted after cancel are suppressed.
        cancelled = true;
        cleanup();
    }

    /**
     * The fields are nulled after use, so repeated calls do nothing more.
     */
    void cleanup() {
        if (transformer != null) {
            transformer.cancel();
            transformer = null;
        }
        if (output != null) {
            output.delete();
            output = null;
        }
    }
}
