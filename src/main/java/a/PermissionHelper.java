/*
 * Non-instantiable holder of a static runtime-permission check, which FingerprintController uses
 * before it listens.
 */
package a;

import android.content.Context;

public final class PermissionHelper {

    private PermissionHelper() {
    }

    /** PackageManager.PERMISSION_GRANTED when the app holds the permission, as the context says. */
    public static int checkPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
