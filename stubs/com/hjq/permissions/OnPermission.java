// Stand-in for XXPermissions' OnPermission (com.hjq.permissions): the result of a permission request.
package com.hjq.permissions;

import java.util.List;

public interface OnPermission {

    /** Some or all of the permissions were granted; isAll tells whether every one was. */
    void hasPermission(List<String> granted, boolean isAll);

    /** Some permissions were denied; quick is true when at least one was denied for good ("don't ask again"). */
    void noPermission(List<String> denied, boolean quick);
}
