/*
 * Declares the check-in reasons as enum constants that can be handed across processes as a
 * Parcelable. Each constant goes into a Parcel as a single int, its ordinal, and
 * CheckInReasonEnumCreator supplies the CREATOR used to read it back. LeanplumEventsEnum points
 * some of its events at these constants, such as SurveyLanded and HasUsedPlanMatcher, to tie an
 * analytics event to a check-in reason. The numbered markers beside the constants give each
 * ordinal, so they have to be kept in step with the list.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reasons attached to a check-in. Parcelled by ordinal, so the order of the constants matters.
 */
public enum CheckInReasonEnum implements Parcelable {
    /* 0 */NewPreLoad,
    /* 1 */NewInstall,
    /* 2 */MdmUpdate,
    /* 3 */OsUpdate,
    /* 4 */NewSim,
    /* 5 */SimChange,
    /* 6 */EnableReporting,
    /* 7 */DisableReporting,
    /* 8 */Heartbeat,
    /* 9 */IosBug,
    /* 10 */ReferrerInstall,
    /* 11 */TosAccepted,
    /* 12 */PlanConfigured24Hours,
    /* 13 */PlanConfigured3Days,
    /* 14 */UserReturnedAfter7Days,
    /* 15 */InstalledForMoreThan28Days,

    /* 16 */DatabaseRestored,
    /* 17 */SurveyNotificationDelivered,
    /* 18 */SurveyOpened,
    /* 19 */SurveyCompleted,
    /* 20 */SharedPlanConfigured24Hours,
    /* 21 */SharedPlanConfigured3Days,
    /* 22 */PlanConvertedToSharedPlan,
    /* 23 */StartDateConfigured,
    /* 24 */DataUsedConfigured,
    /* 25 */PlanConfigurationFlowCompleted,
    /* 26 */Day1UserRetention,
    /* 27 */Day7UserRetention,
    /* 28 */RoamingPlanConfigured24Hours,
    /* 29 */RoamingPlanConfigured3Days,
    /* 30 */MobilePlanConfigurationStarted,
    /* 31 */SetIndividualPlanTapped,
    /* 32 */SetSharedPlanTapped,
    /* 33 */JoinSharedPlanTapped,
    /* 34 */MobilePlanLimitConfigured,
    /* 35 */PrePhoenixAppStatsAttribution,
    /* 36 */PhoenixAppStatsAttribution,
    /* 37 */DoYouEnjoyAppPromptOpened,
    /* 38 */DoYouEnjoyAppYesSelected,
    /* 39 */DoYouEnjoyAppNoSelected,
    /* 40 */RateAppYesSelected,
    /* 41 */RateAppLaterSelected,
    /* 42 */RateAppNeverSelected,
    /* 43 */ChineseNewYearNotificationPresented,
    /* 44 */ChineseNewYearNotificationTapped,
    /* 45 */ChineseNewYearActivityDisplayed,
    /* 46 */ChineseNewYearShareButtonTapped,
    /* 47 */PingCarrierPromptAppears,
    /* 48 */PingCarrierCtaTapped,
    /* 49 */MobileZeroRateAppOn,
    /* 50 */MobileZeroRateAppOff,
    /* 51 */Day14UserRetention,
    /* 52 */Day28UserRetention,
    /* 53 */SurveyLanded,
    /* 54 */SurveySkipped,
    /* 55 */ReinstalledOnDevice,
    /* 56 */EngineStarted,
    /* 57 */PersistentNotificationOn,
    /* 58 */PersistentNotificationOff,
    /* 59 */LocationOn,
    /* 60 */LocationOff,
    /* 61 */IOSBackgroundAppRefreshOn,
    /* 62 */IOSBackgroundAppRefreshOff,
    /* 63 */IOSDailyAppleWatchPaired,
    /* 64 */UsageStatsPermissionGranted,
    /* 65 */PhoneStatePermissionGranted,
    /* 66 */CoarseLocationPermissionGranted,
    /* 67 */UsageStatsPermissionNotGranted,
    /* 68 */PhoneStatePermissionNotGranted,
    /* 69 */CoarseLocationPermissionNotGranted,
    /* 70 */ZeroRateTimeSlotSet,
    /* 71 */HomeScreenWidgetAdded,
    /* 72 */HomeScreenWidgetRemoved,
    /* 73 */UsageAccessSettingUnreachable,
    /* 74 */PlanMatcherScreenLanded,
    /* 75 */MonthlyCostConfigured,
    /* 76 */PlanMatcherNotifyOnMatch,
    /* 77 */PlanDetailsScreenLanded,
    /* 78 */CarrierWebsiteLinkTapped,
    /* 79 */MoreThan10PercentSavings,
    /* 80 */MoreThan20PercentSavings,
    /* 81 */CAPIConnected,
    /* 82 */LDAFixedIncentiveTapped,
    /* 83 */LDAChanceIncentiveTapped,
    /* 84 */LDADailyCheckinIncentiveTapped,
    /* 85 */HasUsedPlanMatcher,
    /* 86 */PlanMatcherWelcomeScreenLanded,
    /* 87 */OnBoardingCompleted,
    /* 88 */DataBufferRedeemSuccess,
    /* 89 */DataBufferFortuneWheelTapped,
    /* 90 */NetworkStatsAttribution,
    /* 91 */UAPRequestSkippedOrCanceled,
    /* 92 */NetworkStatsAttributionException,
    /* 93 */EnableUAPSelected,
    /* 94 */UAPContinueSelected,
    /* 95 */AstroOnBoardingDoneSelected,
    /* 96 */AstroAcceptToSScreenShown,
    /* 97 */AstroReacceptToSScreenShown,
    /* 98 */ToSUpdatedLocalNotificationPresented,
    /**
     * Add new constants directly above this semicolon. Inserting one earlier moves every later
     * constant up by one, so a new constant placed at position 16 would make DatabaseRestored
     * write 17 instead of 16, and the numbered markers would be wrong.
     */
    ;

    @Override
    public int describeContents() {
        // Zero tells the platform that the flattened form holds no file descriptors, which is true
        // because only an int is written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Flags are ignored, and each constant costs one int in the parcel, so Heartbeat is
        // written as 8 and ToSUpdatedLocalNotificationPresented as 98.
        dest.writeInt(ordinal());
    }

    /**
     * Android's Parcelable contract needs a public static CREATOR field. Here it is an instance of
     * the separate CheckInReasonEnumCreator class.
     */
    public static final Parcelable.Creator<CheckInReasonEnum> CREATOR = new CheckInReasonEnumCreator();
}
