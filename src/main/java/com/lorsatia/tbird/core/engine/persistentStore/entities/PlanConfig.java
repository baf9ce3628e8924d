/*
 * Holds one plan configuration row: a mobile subscriber, a plan mode type, a usage category and a
 * roaming flag. Both equals and hashCode use the id alone, so the two agree for hash-based
 * collections.
 */
package com.lorsatia.tbird.core.engine.persistentStore.entities;

import unnamed.Column;
import unnamed.Table;

@Table(tableName = "plan_config")
public class PlanConfig {
    @Column(columnName = "id", primaryKey = true)
    private int mId;

    @Column(columnName = "mobile_subscriber_id", unique = true)
    private MobileSubscriber mobileSubscriber;

    @Column(columnName = "plan_mode_type")
    private String planModeType;

    @Column(columnName = "usage_category", size = 0)
    private UsageCategory usageCategory;

    @Column(columnName = "is_roaming")
    private boolean roaming;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public MobileSubscriber getMobileSubscriber() {
        return mobileSubscriber;
    }

    public void setMobileSubscriber(MobileSubscriber mobileSubscriber) {
        this.mobileSubscriber = mobileSubscriber;
    }

    public String getPlanModeType() {
        return planModeType;
    }

    public void setPlanModeType(String planModeType) {
        this.planModeType = planModeType;
    }

    public UsageCategory getUsageCategory() {
        return usageCategory;
    }

    public void setUsageCategory(UsageCategory usageCategory) {
        this.usageCategory = usageCategory;
    }

    public boolean isRoaming() {
        return roaming;
    }

    public void setRoaming(boolean roaming) {
        this.roaming = roaming;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }

        // The getClass check means subclass instances never match.
        if (object == null || getClass() != object.getClass()) {
            return false;
        }

        PlanConfig other = (PlanConfig) object;

        // Content is ignored: two configs with the same id are equal whatever their fields, and
        // two unsaved configs that both have id 0 are equal to each other.
        return mId == other.mId;

    }

    @Override
    public int hashCode() {
        // Returns the id, which is consistent with equals; changing the id while an instance is in
        // a hash set or is a map key moves it to another bucket.
        return mId;
    }
}
