/*
 * Holds one key and value pair of the persistent_context table; the key can only be set through
 * the constructor, while the value can change later.
 */
package com.lorsatia.tbird.core.engine.persistentStore.entities;

import unnamed.Column;
import unnamed.Table;

@Table(tableName = "persistent_context")
public class PersistentContext {
    @Column(columnName = "key")
    private String key;

    @Column(columnName = "value")
    private String mValue;

    /**
     * Leaves key and value null, and no setter exists for the key.
     */
    public PersistentContext()
    {

    }

    public PersistentContext(String key, String value) {
        this.key = key;
        mValue = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        this.mValue = value;
    }

    @Override
    public String toString() {
        // Labels the key as mKey in the output text.
        return "PersistentContext{" +
                "mKey='" + key + '\'' +
                ", mValue='" + mValue + '\'' +
                '}';
    }
}
