// Stand-in for the XXPermissions library (com.hjq.permissions), which no registry here serves:
// the callback that receives the result of XXPermissions.request.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    void onGranted(List<String> permissions, boolean all);

    void onDenied(List<String> permissions, boolean never);
}
