/*
 * Names the analytics events the app reports, and carries them across processes by ordinal. Each
 * constant holds an event string, an optional CheckInReasonEnum and a flag marking an event sent
 * before the first summary. Seven constants, the survey events other than survey_submit plus two
 * plan-matcher events, name a check-in reason. Every EVENT_SCREEN_ constant sets the flag, and all
 * the others take the false default from the two-argument constructor.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Leanplum events, each with its event name, an optional check-in reason and whether it is
 * sent before the first summary.
 */
public enum LeanplumEventsEnum implements Parcelable {

    /**
     * A null second argument means the event has no check-in reason, so getCheckInReason returns
     * null and callers must check for it.
     */
    EVENT_ACCEPT_TOS("accept_tos", null),
    EVENT_MENU_OPENED("menu_opened", null),
    EVENT_SET_MOBILE_PLAN_COMPLETED("set_mobile_plan_completed", null),
    EVENT_SET_ROAMING_PLAN_COMPLETED("set_roaming_plan_completed", null),
    EVENT_DATA_USE_ADJUSTED_SHARED_INDIVIDUAL("data_use_shared_individual_adjusted", null),
    EVENT_DATA_USE_ADJUSTED_ROAMING("data_use_roaming_adjusted", null),
    EVENT_SHOW_USAGE_PERMISSION_POP_UP("show_usage_permission_pop_up", null),
    EVENT_ON_USAGE_PERMISSION_GRANTED("usage_permission_granted", null),
    EVENT_ON_USAGE_PERMISSION_NOT_GRANTED("usage_permission_not_granted", null),
    /**
     * The third argument marks the event as sent before the first summary. It is true for each
     * constant from here through EVENT_SCREEN_ON_BOARDING_COMPLETED.
     */
    EVENT_SCREEN_TOS("screen_tos", null, true),
    EVENT_SCREEN_SKIP_PLAN("screen_skip_plan", null, true),
    EVENT_SCREEN_SET_MOBILE_PLAN("screen_set_mobile_plan", null, true),
    EVENT_SCREEN_SET_ROAMING_PLAN("screen_set_roaming_plan", null, true),
    EVENT_SCREEN_SET_OR_JOIN_SHARED_PLAN("screen_set_or_join_shared_plan", null, true),
    EVENT_SCREEN_SET_SHARED_PLAN("screen_set_shared_plan", null, true),
    EVENT_SCREEN_JOIN_SHARED_PLAN("screen_join_shared_plan", null, true),
    EVENT_SCREEN_SHARED_PLAN_FOUND("screen_shared_plan_found", null, true),
    EVENT_SCREEN_SHARED_PLAN_REMOTE_CREATED("screen_shared_plan_remote_created", null, true),
    EVENT_SCREEN_SHARED_PLAN_CONFIGURED("screen_shared_plan_configured", null, true),
    EVENT_SCREEN_ON_BOARDING_PLAN_SET("screen_on_boarding_plan_set", null, true),
    EVENT_SCREEN_ON_BOARDING_COMPLETED("screen_on_boarding_complete", null, true),
    /**
     * Links the event to CheckInReasonEnum.SurveyLanded, which parcels as 53. A renamed or removed
     * check-in reason breaks this line at compile time.
     */
    EVENT_ON_BOARDING_SURVEY_LANDING("survey_landing", CheckInReasonEnum.SurveyLanded),
    EVENT_ON_BOARDING_SURVEY_SKIP("survey_skip", CheckInReasonEnum.SurveySkipped),
    EVENT_ON_BOARDING_SURVEY_START("survey_start", CheckInReasonEnum.SurveyOpened),
    EVENT_ON_BOARDING_SURVEY_SUBMIT("survey_submit", null),
    EVENT_ON_BOARDING_SURVEY_COMPLETED("survey_completed", CheckInReasonEnum.SurveyCompleted),
    EVENT_ON_BOARDING_SURVEY_NOTIFY("survey_notify", CheckInReasonEnum.SurveyNotificationDelivered),
    EVENT_TAP_USAGE_PERMISSION_BUTTON_SUMMARY("tap_usage_permission_button_summary", null),
    EVENT_HEARTBEAT("heartbeat", null),
    EVENT_HAS_USED_PLAN_MATCHER("has_used_plan_matcher", CheckInReasonEnum.HasUsedPlanMatcher),
    EVENT_PLAN_MATCHER_WELCOME_SCREEN_LANDED("plan_matcher_welcome_screen_landed", CheckInReasonEnum.PlanMatcherWelcomeScreenLanded),
    EVENT_PLAN_MATCHER_LOCATION_SCREEN_LANDED("plan_matcher_location_screen_landed", null),
    EVENT_PLAN_MATCHER_COSTS_SCREEN_LANDED("plan_matcher_costs_screen_landed", null),
    /**
     * Add new constants after this one, since inserting earlier shifts the ordinals that
     * writeToParcel sends.
     */
    EVENT_PLAN_MATCHER_AVERAGES_SCREEN_LANDED("plan_matcher_averages_screen_landed", null);

    /**
     * These fields are set only in the constructor and are shared by every user of a constant, as
     * each enum constant is a single instance.
     */
    private String mEventName;
    private CheckInReasonEnum mCheckInReason;
    private boolean mIsPreFirstSummary;

    /**
     * Events built with two arguments default to false, meaning they are not sent before the first
     * summary.
     */
    LeanplumEventsEnum(String eventName, CheckInReasonEnum checkInReason) {
        this(eventName, checkInReason, false);
    }

    LeanplumEventsEnum(String eventName, CheckInReasonEnum checkInReason, boolean isPreFirstSummary) {
        this.mEventName = eventName;
        this.mCheckInReason = checkInReason;
        this.mIsPreFirstSummary = isPreFirstSummary;
    }

    public String getEventName() {
        return this.mEventName;
    }

    public CheckInReasonEnum getCheckInReason() {
        return this.mCheckInReason;
    }

    public boolean getIsPreFirstSummary() {
        return mIsPreFirstSummary;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the ordinal is written, so EVENT_HEARTBEAT, the twenty-ninth constant, is written
        // as 28.
        dest.writeInt(ordinal());
    }

    public static final Parcelable.Creator<LeanplumEventsEnum> CREATOR  = new LeanplumEventsEnumCreator();
}
