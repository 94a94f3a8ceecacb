package com.mellafen.android.util;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;

import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

/**
 * Runtime permission requests of the screens, through RxPermissions, with the permission sets
 * the screens need.
 */
public class RxPermissionUtils {

    /** Taking and choosing pictures. */
    public static final String[] permissionCamera = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /** Chat: voice messages, photos and files. */
    public static final String[] permissionConversation = {Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    public static final String[] permissionLocation = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    /** Video calls. */
    public static final String[] permissionVideo = {Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO};

    private RxPermissionUtils() {
    }

    /**
     * Asks for permissions (at once granted when already held) and tells callback whether all of
     * them were granted; callback may be null.
     */
    public static void checkPermissionRequest(Activity activity, final ApplyPermissionCallback callback,
                                              String[] permissions) {
        new RxPermissions(activity).request(permissions).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) {
                if (callback == null) {
                    return;
                }
                if (granted) {
                    callback.onPermissionsGranted();
                } else {
                    callback.onPermissionsDenied();
                }
            }
        });
    }

    /**
     * Whether the camera can really be opened. Some phones (vivo, OPPO) report the permission as
     * granted but refuse the camera, so it is tried.
     */
    public static boolean isHasCameraPermission() {
        Camera camera = null;
        try {
            camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            camera.setParameters(parameters);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
    }

    public interface ApplyPermissionCallback {
        void onPermissionsGranted();

        void onPermissionsDenied();
    }
}
