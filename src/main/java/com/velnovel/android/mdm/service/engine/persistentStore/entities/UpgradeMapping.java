/*
 * An ORMLite entity for the upgrade_mapping table, where each row pairs a non-null legacy string
 * key with an int mapped id.
 */
package com.velnovel.android.mdm.service.engine.persistentStore.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

import unnamed.Logger;
import unnamed.StringUtils;

/**
 * Table mapping a legacy key to its mapped id.
 *
 */

@DatabaseTable(tableName="upgrade_mapping")
public class UpgradeMapping 
{
    /**
     * The database assigns this value on insert; it stays 0 on an unsaved instance and has no
     * setter.
     */
    @DatabaseField(columnName="id", generatedId=true)
    private int                             mId;
    
    @DatabaseField(canBeNull = false, columnName="legacy_key")
    private String                          legacyKey;
    
    /**
     * As a primitive int this can never be null, so an unset mapping is stored as 0.
     */
    @DatabaseField(canBeNull = false, columnName="mapped_id")
    private int                             mappedId;
    
    /**
     * ORMLite needs this no-argument constructor to create instances when reading rows.
     */
    public UpgradeMapping()
    {}
    
    public String getLegacyKey() {
        return legacyKey;
    }

    public void setLegacyKey(String legacyKey) {
        this.legacyKey = legacyKey;
    }

    public int getMappedId() {
        return mappedId;
    }

    public void setMappedId(int mappedId) {
        this.mappedId = mappedId;
    }

    
    private List<String> getFields()
    {
        List<String> fields = new ArrayList<String>();
        fields.add(Logger.format("mId [%d]", mId));
        fields.add(Logger.format("mLegacyKey [%s]", legacyKey));
        // The int is formatted with %s, so it prints as its decimal value.
        fields.add(Logger.format("mMappingId[%s]", mappedId));
        
        return fields;
    }
    
    @Override
    public String toString()
    {
        return StringUtils.join(getFields(), ",");
    }
}
