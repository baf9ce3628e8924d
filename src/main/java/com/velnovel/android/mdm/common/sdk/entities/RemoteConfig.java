/*
 * Holds one set of remotely supplied settings (two survey IDs, four boolean flags, five style or
 * variant numbers and one string) as a plain value object. It can be built from defaults, from a
 * full argument list or from a Parcel, and every field has a matching getter and setter. The
 * integer constants list the variant numbers that callers compare against, but no setter or
 * constructor checks a value against them. writeToParcel and readFromParcel share a fixed field
 * order, so the two must change together.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class RemoteConfig implements Parcelable {

    /**
     * Description variants for the start-survey screen; the matching field keeps the raw int, so
     * any number can be stored.
     */
    public static final int START_SURVEY_DESCRIPTION_VARIANT_1 = 1;
    public static final int START_SURVEY_DESCRIPTION_VARIANT_2 = 2;
    public static final int START_SURVEY_DESCRIPTION_VARIANT_3 = 3;

    public static final int START_SURVEY_TITLE_VARIANT_1 = 1;
    public static final int START_SURVEY_TITLE_VARIANT_2 = 2;

    public static final int START_SURVEY_BUTTON_TEXT_VARIANT_1 = 1;
    public static final int START_SURVEY_BUTTON_TEXT_VARIANT_2 = 2;

    public static final int APPS_SCREEN_WITHOUT_USAGE_ACCESS_VARIANT_1 = 1;
    public static final int APPS_SCREEN_WITHOUT_USAGE_ACCESS_VARIANT_2 = 2;

    /**
     * These are the two popup versions; the no-argument constructor selects COMBINED (2).
     */
    public static final int USAGE_PERMISSION_POPUP_VERSION_INITIAL = 1;
    public static final int USAGE_PERMISSION_POPUP_VERSION_COMBINED = 2;

    public static final int USAGE_PERMISSION_SUMMARY_NOTIFICATION_VARIANT_1 = 1;
    public static final int USAGE_PERMISSION_SUMMARY_NOTIFICATION_VARIANT_2 = 2;
    public static final int USAGE_PERMISSION_SUMMARY_NOTIFICATION_VARIANT_3 = 3;

    public static final String DEFAULT_HOURLY_COLLAPSING_DURATION_VARIANT_1 = "";

    /**
     * Survey IDs use -1 as "none" in the default constructor; showSurveyToExistingUsers treats any
     * value of 0 or less as "none".
     */
    private int mOnboardingQuestionnaireNewUserSurveyID;
    private int mOnboardingQuestionnaireExistingUserSurveyID;
    private boolean mAppUsageAccessSkipSecondPopup;
    private int mUsagePermissionPopupVersion;
    private int mUsagePermissionSummaryNotificationStyle;
    private boolean mSuppressUsageAccessPrompt;
    private boolean mSuppressAutoUsageAccessPopup;
    private int mStartSurveyTitleID;
    private int mStartSurveyDescriptionID;
    private int mStartSurveyButtonTextID;
    private int mAppsWithoutUsageAccessStyle;
    /**
     * This is the only reference field, and it stays null in an instance built with the
     * no-argument constructor.
     */
    private String mDefaultHourlyCollapsingDuration;

    /**
     * Only four fields get explicit defaults: both survey IDs become -1, skip-second-popup becomes
     * false and the popup version becomes 2. Every other field keeps its Java default, which is 0,
     * false or null.
     */
    public RemoteConfig() {
        mOnboardingQuestionnaireNewUserSurveyID = -1;
        mOnboardingQuestionnaireExistingUserSurveyID = -1;
        mAppUsageAccessSkipSecondPopup = false;
        mUsagePermissionPopupVersion = USAGE_PERMISSION_POPUP_VERSION_COMBINED;
    }

    /**
     * Copies each argument into its field as given, with no range or null check, so the variant
     * constants are not enforced here.
     */
    public RemoteConfig(int onboardingQuestionnaireNewUserSurveyID,
                        int onboardingQuestionnaireExistingUserSurveyID,
                        boolean appUsageAccessSkipSecondPopup,
                        int usagePermissionPopupVersion,
                        int usagePermissionSummaryNotificationStyle,
                        boolean suppressUsageAccessPrompt,
                        boolean suppressAutoUsageAccessPopup,
                        int startSurveyTitleID,
                        int startSurveyDescriptionID,
                        int startSurveyButtonTextID,
                        int appsWithoutUsageAccessStyle,
                        String defaultHourlyCollapsingDuration) {
        mOnboardingQuestionnaireNewUserSurveyID = onboardingQuestionnaireNewUserSurveyID;
        mOnboardingQuestionnaireExistingUserSurveyID = onboardingQuestionnaireExistingUserSurveyID;
        mAppUsageAccessSkipSecondPopup = appUsageAccessSkipSecondPopup;
        mUsagePermissionPopupVersion = usagePermissionPopupVersion;
        mUsagePermissionSummaryNotificationStyle = usagePermissionSummaryNotificationStyle;
        mSuppressUsageAccessPrompt = suppressUsageAccessPrompt;
        mSuppressAutoUsageAccessPopup = suppressAutoUsageAccessPopup;
        mStartSurveyTitleID = startSurveyTitleID;
        mStartSurveyDescriptionID = startSurveyDescriptionID;
        mStartSurveyButtonTextID = startSurveyButtonTextID;
        mAppsWithoutUsageAccessStyle = appsWithoutUsageAccessStyle;
        mDefaultHourlyCollapsingDuration = defaultHourlyCollapsingDuration;
    }

    public boolean isSuppressAutoUsageAccessPopup() {
        return mSuppressAutoUsageAccessPopup;
    }

    public void setSuppressAutoUsageAccessPopup(boolean suppressAutoUsageAccessPopup) {
        this.mSuppressAutoUsageAccessPopup = suppressAutoUsageAccessPopup;
    }

	/**
	 * Fills every field from the parcel, so the parcel must sit at the start of a record written
	 * by writeToParcel.
	 */
	public RemoteConfig(Parcel in) {
        readFromParcel(in);
    }

    public int getUsagePermissionPopupVersion() {
        return mUsagePermissionPopupVersion;
    }

    public void setUsagePermissionPopupVersion(int usagePermissionPopupVersion) {
        this.mUsagePermissionPopupVersion = usagePermissionPopupVersion;
    }

    public boolean getAppUsageAccessSkipSecondPopup() {
		return mAppUsageAccessSkipSecondPopup;
	}

	public void setAppUsageAccessSkipSecondPopup(boolean appUsageAccessSkipSecondPopup) {
		this.mAppUsageAccessSkipSecondPopup = appUsageAccessSkipSecondPopup;
	}

	public int getOnboardingQuestionnaireNewUserSurveyID() {
		return mOnboardingQuestionnaireNewUserSurveyID;
	}

	public void setOnboardingQuestionnaireNewUserSurveyID(int onboardingQuestionnaireNewUserSurveyID) {
		this.mOnboardingQuestionnaireNewUserSurveyID = onboardingQuestionnaireNewUserSurveyID;
	}

    public int getOnboardingQuestionnaireExistingUserSurveyID() {
        return mOnboardingQuestionnaireExistingUserSurveyID;
    }

    public void setOnboardingQuestionnaireExistingUserSurveyID(int onboardingQuestionnaireExistingUserSurveyID) {
        this.mOnboardingQuestionnaireExistingUserSurveyID = onboardingQuestionnaireExistingUserSurveyID;
    }

    /**
     * True only when the existing-user survey ID is positive. For example, 7 gives true, while the
     * default -1 and 0 both give false.
     */
    public boolean showSurveyToExistingUsers() {
        return mOnboardingQuestionnaireExistingUserSurveyID > 0;
    }

    public int getUsagePermissionSummaryNotificationStyle() {
        return mUsagePermissionSummaryNotificationStyle;
    }

    public void setUsagePermissionSummaryNotificationStyle(int usagePermissionSummaryNotificationStyle) {
        this.mUsagePermissionSummaryNotificationStyle = usagePermissionSummaryNotificationStyle;
    }

    public boolean getSuppressUsageAccessPrompt() {
        return mSuppressUsageAccessPrompt;
    }

    public void setSuppressUsageAccessPrompt(boolean suppressUsageAccessPrompt) {
        this.mSuppressUsageAccessPrompt = suppressUsageAccessPrompt;
    }

    public int getStartSurveyButtonTextID() {
        return mStartSurveyButtonTextID;
    }

    public void setStartSurveyButtonTextID(int startSurveyButtonTextID) {
        this.mStartSurveyButtonTextID = startSurveyButtonTextID;
    }

    public int getStartSurveyDescriptionID() {
        return mStartSurveyDescriptionID;
    }

    public void setStartSurveyDescriptionID(int startSurveyDescriptionID) {
        this.mStartSurveyDescriptionID = startSurveyDescriptionID;
    }

    public int getStartSurveyTitleID() {
        return mStartSurveyTitleID;
    }

    public void setStartSurveyTitleID(int startSurveyTitleID) {
        this.mStartSurveyTitleID = startSurveyTitleID;
    }

    public int getAppsWithoutUsageAccessStyle() {
        return mAppsWithoutUsageAccessStyle;
    }

    public void setAppsWithoutUsageAccessStyle(int appsWithoutUsageAccessStyle) {
        this.mAppsWithoutUsageAccessStyle = appsWithoutUsageAccessStyle;
    }

    public String getDefaultHourlyCollapsingDuration() {
        return mDefaultHourlyCollapsingDuration;
    }

    public void setDefaultHourlyCollapsingDuration(String defaultHourlyCollapsingDuration) {
        this.mDefaultHourlyCollapsingDuration = defaultHourlyCollapsingDuration;
    }

	@Override
	public int describeContents() {
		// Returns 0 because no field is a file descriptor; the fields are only ints, booleans and
		// one String.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order is the wire format: two IDs, three popup fields, two suppress flags, three
		// start-survey IDs, the apps style, then the string. Booleans go out as int 1 or 0, and
		// writeString also accepts a null string.
		dest.writeInt(mOnboardingQuestionnaireNewUserSurveyID);
        dest.writeInt(mOnboardingQuestionnaireExistingUserSurveyID);
		dest.writeInt(mAppUsageAccessSkipSecondPopup ? 1 : 0);
		dest.writeInt(mUsagePermissionPopupVersion);
        dest.writeInt(mUsagePermissionSummaryNotificationStyle);
        dest.writeInt(mSuppressUsageAccessPrompt ? 1 : 0);
        dest.writeInt(mSuppressAutoUsageAccessPopup ? 1 : 0);
		dest.writeInt(mStartSurveyTitleID);
		dest.writeInt(mStartSurveyDescriptionID);
		dest.writeInt(mStartSurveyButtonTextID);
        dest.writeInt(mAppsWithoutUsageAccessStyle);
        dest.writeString(mDefaultHourlyCollapsingDuration);
    }

	/**
	 * Mirrors writeToParcel step for step; reading out of order would shift every later field. A
	 * boolean becomes true only when the stored int is exactly 1.
	 */
	private void readFromParcel(Parcel in) {
		mOnboardingQuestionnaireNewUserSurveyID = in.readInt();
        mOnboardingQuestionnaireExistingUserSurveyID = in.readInt();
		mAppUsageAccessSkipSecondPopup = ((in.readInt() == 1) ? true : false);
		mUsagePermissionPopupVersion = in.readInt();
        mUsagePermissionSummaryNotificationStyle = in.readInt();
        mSuppressUsageAccessPrompt = ((in.readInt() == 1) ? true : false);
        mSuppressAutoUsageAccessPopup = ((in.readInt() == 1) ? true : false);
		mStartSurveyTitleID = in.readInt();
		mStartSurveyDescriptionID = in.readInt();
		mStartSurveyButtonTextID = in.readInt();
        mAppsWithoutUsageAccessStyle = in.readInt();
        mDefaultHourlyCollapsingDuration = in.readString();
	}

	/**
	 * The Android Parcelable mechanism looks up this public static field by name to rebuild
	 * instances.
	 */
	public static final Parcelable.Creator<RemoteConfig> CREATOR = new RemoteConfigCreator();

}
