// Stand-in for XXPermissions' OnPermissionCallback (com.hjq.permissions): the outcome of a request.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /** Some (all == false) or all of the requested permissions are granted. */
    void onGranted(List<String> permissions, boolean all);

    /** These permissions stay denied; never: the system will not ask the user again. */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
