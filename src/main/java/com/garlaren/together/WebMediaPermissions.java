/*
 * Helpers for WebView media requests: `supported` accepts only non-empty requests made solely of
 * audio or video capture, and `missing` lists the runtime permissions those resources need that
 * are not yet granted.
 */
package com.garlaren.together;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.webkit.PermissionRequest;

import java.util.ArrayList;

final class WebMediaPermissions {
    static boolean supported(String[] resources) {
        if (resources.length == 0) return false;
        for (String item : resources) {
            if (!item.equals(PermissionRequest.RESOURCE_AUDIO_CAPTURE)
                    && !item.equals(PermissionRequest.RESOURCE_VIDEO_CAPTURE)) return false;
        }
        return true;
    }

    static String[] missing(Context context, String[] resources) {
        ArrayList<String> out = new ArrayList<>();
        for (String resource : resources) {
            // Any resource other than video capture maps to `RECORD_AUDIO`, which matches only
            // after `supported` has passed.
            String permission = resource.equals(PermissionRequest.RESOURCE_VIDEO_CAPTURE)
                    ? Manifest.permission.CAMERA : Manifest.permission.RECORD_AUDIO;
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED
                    && !out.contains(permission)) out.add(permission);
        }
        return out.toArray(new String[0]);
    }
}
