/*
 * Lists two permissions, each tied to an android: prefixed name string that getPermissionName
 * returns.
 */
package com.lorsatia.tbird.core.engine.persistentStore.entities;

public enum Permission2 {
    GetUsageStats("android:get_usage_stats"),
    ReadPhoneState("android:read_phone_state");

    private String permissionName;

    Permission2(String permissionName) {
        this.permissionName = permissionName;
    }

    public String getPermissionName() {
        return permissionName;
    }
}
