// Stand-in for the XXPermissions library (com.hjq.permissions), which no registry here serves:
// the permission name constants the app uses.
package com.hjq.permissions;

public final class Permission {

    public static final String MANAGE_EXTERNAL_STORAGE = "android.permission.MANAGE_EXTERNAL_STORAGE";

    private Permission() {
    }
}
