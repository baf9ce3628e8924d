/*
 * Holds one row of the app table (id, package name, uid, display name and launcher flag), each
 * field bound to its column by @Column, with plain accessors and an identity rule in equals.
 */
package com.lorsatia.tbird.core.engine.persistentStore.entities;

import unnamed.Column;
import unnamed.Table;

/**
 * equals matches by id when both are saved, else by fields, and an instance loaded by id alone has no
 * package name, so hashCode is constant.
 */
@Table(tableName = "app")
public class App {
    /**
     * Primary key; equals reads the value 0 as not yet assigned and then compares fields instead.
     */
    @Column(columnName = "id", primaryKey = true)
    private int mId;

    @Column(columnName = "package_name")
    private String mPackageName;

    @Column(columnName = "uid")
    private int uid;

    @Column(columnName = "display_name")
    private String displayName;

    @Column(columnName = "is_launcher")
    private boolean launcher;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean isLauncher() {
        return launcher;
    }

    @Override
    public boolean equals(Object object) {
        if (object == null || !(object instanceof App)) {
            return false;
        }

        App other = (App) object;

        // If either id is 0, fields decide, and mPackageName must be non-null on this side;
        // displayName is not compared, so two unsaved apps that differ only in display name are
        // equal. A saved app with id 5 also equals an unsaved app that has the same package, uid
        // and flag.
        if (mId == 0 || other.getId() == 0) {
            return mPackageName.equals(other.getPackageName())
                    && uid == other.getUid()
                    && launcher == other.isLauncher();
        } else {
            return mId == other.getId();
        }
    }

    @Override
    public int hashCode() {
        return 0;
    }

}
