/*
 * Stores one rule linking an App to a PlanConfig as a row of the ORMLite table
 * zero_rated_app_rule, and passes it between components as a Parcelable. The Parcel constructor
 * hands off to readFromParcel, which reads the id, the App and the PlanConfig in the same order
 * writeToParcel writes them, so the two methods must change together. Both links are foreign
 * columns: ORMLite refreshes them when a rule is loaded and creates missing ones when a rule is
 * inserted.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

import unnamed.StringUtils;
import unnamed.TbirdLogger;

@DatabaseTable(tableName = "zero_rated_app_rule")
public class ZeroRatedAppRule implements Parcelable {

    public ZeroRatedAppRule() {
    }

    /**
     * Only the App is set here; the PlanConfig must be set before the rule is saved, because its
     * column cannot be null.
     */
    public ZeroRatedAppRule(App app) {
        mApp = app;
    }

    public ZeroRatedAppRule(Parcel pIn) {
        readFromParcel(pIn);
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public App getApp() {
        return mApp;
    }

    public void setApp(App app) {
        mApp = app;
    }

    public PlanConfig getPlanConfig() {
        return mPlanConfig;
    }

    public void setPlanConfig(PlanConfig planConfig) {
        mPlanConfig = planConfig;
    }

    /**
     * Compares the App and the PlanConfig by id, so an equal App loaded as a separate object
     * matches; throws if either App or PlanConfig is null.
     */
    public boolean isEquivalentForDatabaseMigration(ZeroRatedAppRule zeroRatedAppRule) {

        return mApp.getId() == zeroRatedAppRule.getApp().getId()
                && mPlanConfig.getId() == zeroRatedAppRule.getPlanConfig().getId();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mId);
        // The App and PlanConfig are written as nested parcelables, so each must itself be
        // Parcelable, and the read side must use their class loaders.
        out.writeParcelable(mApp, flags);
        out.writeParcelable(mPlanConfig, flags);
    }

    /**
     * Android finds the unparceling factory through this static field, which must be named
     * CREATOR.
     */
    public static final Parcelable.Creator<ZeroRatedAppRule> CREATOR = new ZeroRatedAppRuleCreator();

    private void readFromParcel(Parcel in) {
        mId = in.readInt();
        mApp = in.readParcelable(App.class.getClassLoader());
        mPlanConfig = in.readParcelable(PlanConfig.class.getClassLoader());
    }

    /**
     * generatedId means the database assigns the id on insert; until then it keeps the int default
     * of 0.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private int mId;

    @DatabaseField(columnName = "app_id", canBeNull = false, foreign = true, foreignAutoRefresh = true, foreignAutoCreate = true)
    private App mApp;

    @DatabaseField(columnName = "plan_config_id", canBeNull = false, foreign = true, foreignAutoRefresh = true, foreignAutoCreate = true)
    private PlanConfig mPlanConfig;

    private List<String> getFields() {
        List<String> fields = new ArrayList<String>();
        fields.add(TbirdLogger.format("mId [%d]", mId));
        // Only the App's id is logged, and the PlanConfig is left out, so toString stays short
        // even when the App is fully loaded.
        fields.add(TbirdLogger.format("mApp [%s]", mApp == null ? "null" : mApp.getId()));
        return fields;
    }

    @Override
    public String toString() {
        return StringUtils.join(getFields(), ",");
    }
}
