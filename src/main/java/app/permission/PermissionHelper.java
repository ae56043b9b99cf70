/*
 * Thin wrappers over the platform runtime-permission calls. Every request uses REQUEST_CODE, so
 * the results arrive in onRequestPermissionsResult with code 1.
 */
package app.permission;

import android.app.Activity;
import android.content.Context;

/**
 * Runtime permission calls.
 */
public final class PermissionHelper {
    public static final int REQUEST_CODE = 1;

    private PermissionHelper() {
    }

    // PackageManager.PERMISSION_GRANTED (0) or PERMISSION_DENIED.
    public static int check(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    public static void request(Activity activity, String[] permissions) {
        activity.requestPermissions(permissions, REQUEST_CODE);
    }
}
