package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Contains list of parameterizable UI Automation tasks.
 */
public enum AutomationTaskEnum implements Parcelable {
    /**
     * Unknown task type.
     */
    Unknown(0),
    /**
     * Increment time forward by x hours.
     */
    IncrementHour(1),
    /**
     * Decrement time backward by x hours.
     */
    DecrementHour(2),
    /**
     * Create a new configuration.
     */
    BuildConfiguration(3),
    /**
     * AppsFlyer task.
     */
    AppsFlyer(4),
    /**
     * Leanplum task.
     */
    Leanplum(5),
    /**
     * Network task.
     */
    Network(6),
    /**
     * Sets the plan start hour.
     */
    SetPlanStartHour(7),
    /**
     * This click on the first plan of a certain type.
     */
    ClickPlanOfType(8),
    /**
     * This generates Debug data.
     */
    GenerateDebugData(9),
    /**
     * This creates an installation event.
     */
    CreateInstallationEvent(10),
    /**
     * Phoenix report task.
     */
    PhoenixReport(11),
    /**
     * TOS notification interval task.
     */
    TosNotificationInterval(12);

    /**
     * Integer identifer of the android unknown intent task.
     */
    private static final int UNKNOWN = 0;
    /**
     * Integer identifier of the android increment hour intent task.
     */
    private static final int INCREMENT = 1;
    /**
     * Integer identifier of the android decrement hour intent task.
     */
    private static final int DECREMENT = 2;
    /**
     * Integer identifer of the android build configuration intent task.
     */
    private static final int BUILD_CONFIGURATION = 3;
    /**
     * Integer identifier of the android AppsFlyer intent task.
     */
    private static final int APPS_FLYER = 4;
    /**
     * Integer identifier of the android Leanplum intent task.
     */
    private static final int LEANPLUM = 5;
    /**
     * Integer identifier of the android NETWORK intent task.
     */
    private static final int NETWORK = 6;
    /**
     * Integer identifier of the android SET_PLAN_START_HOUR intent task.
     */
    private static final int SET_PLAN_START_HOUR = 7;
    /**
     * Integer identifier of the android CLICK_PLAN_OF_TYPE intent task.
     */
    private static final  int CLICK_PLAN_OF_TYPE = 8;
    /**
     * Integer identifier for the android PhoenixReport intent task.
     */
    private static final  int PHOENIX_REPORT = 11;
    /**
     * Integer identifier of the android TosNotificationInterval intent task.
     */
    private static final int TOS_NOTIFICATION_INTERVAL = 12;
    /**
     * Integer identifier of the android GenerateDebugData intent task.
     */
    private static final int GENERATE_DEBUG_DATA = 9;
    /**
     * Integer identifier of the android CreateInstallationEvent intent task.
     */
    private static final int CREATE_INSTALLATION_EVENT = 10;

    /**
     * Tag used in logging.
     */
    private static final String TAG = "AutomationTaskEnum";

    /** The unique id for the task. */
    private int mTypeTaskId;

    /** The integer argument supporting the task. */
    private int mDebugIntArgument;

    /** The string argument supporting the task. */
    private String mDebugStringArgument;

    /**
     * Constructor.
     * @param typeTaskId type of task id
     */
    private AutomationTaskEnum(int typeTaskId) {
        // Enum constants are single shared instances, so the debug arguments set on them are seen
        // by every user of that constant.
        this.mTypeTaskId = typeTaskId;
        
        // Setup argument values.
        this.mDebugIntArgument = -1;
        // -1 and null mean that no argument has been supplied.
        this.mDebugStringArgument = null;
    }
    
    /**
     * Sets the int argument for the automation task.
     * @param debugIntArgument debug int argument
     */
    public void setDebugIntArgument(int debugIntArgument) {
        // Changes the argument for the shared constant as a whole, not for one use of it.
        this.mDebugIntArgument = debugIntArgument;
    }
    
    /**
     * Gets the integer argument that helps the automation task.
     * @return debug int argument
     */
    public int getDebugIntArgument() {
        return this.mDebugIntArgument;
    }
    
    /**
     * Sets the string argument for the automation task.
     * @param debugStringArgument debug string argument
     */
    public void setDebugStringArgument(String debugStringArgument) {
        this.mDebugStringArgument = debugStringArgument;
    }
    
    /**
     * Gets the string argument that helps the automation task.
     * @return debug string argument
     */
    public String getDebugStringArgument() {
        return this.mDebugStringArgument;
    }
    
    /**
     * Gets the task id.
     * @return task id
     */
    public final int getTaskId() {
        return this.mTypeTaskId;
    }
    
    /**
     * Converts the task id to an enum.
     * @param taskId task id
     * @return Enum conversion of task id
     */
    public static AutomationTaskEnum fromTaskId(int taskId) {
        // Unmatched ids, including 0 and negative values, map to Unknown. The lookup goes through
        // the private integer constants above, not the ids passed to the enum constructors.
        AutomationTaskEnum errorEnumId;
        switch (taskId) {
            case INCREMENT:
                errorEnumId = IncrementHour;
                break;
            case DECREMENT:
                errorEnumId = DecrementHour;
                break;
            case BUILD_CONFIGURATION:
                errorEnumId = BuildConfiguration;
                break;
            case APPS_FLYER:
                errorEnumId = AppsFlyer;
                break;
            case LEANPLUM:
                errorEnumId = Leanplum;
                break;
            case NETWORK:
                errorEnumId = Network;
                break;
            case SET_PLAN_START_HOUR:
                errorEnumId = SetPlanStartHour;
                break;
            case CLICK_PLAN_OF_TYPE:
                errorEnumId = ClickPlanOfType;
                break;
            case GENERATE_DEBUG_DATA:
                errorEnumId = GenerateDebugData;
                break;
            case CREATE_INSTALLATION_EVENT:
                errorEnumId = CreateInstallationEvent;
                break;
            case TOS_NOTIFICATION_INTERVAL:
                errorEnumId = TosNotificationInterval;
                break;
            case PHOENIX_REPORT:
                errorEnumId = PhoenixReport;
                break;
            default:
                errorEnumId = Unknown;
                break;
        }
        
        return errorEnumId;
    }
    
    /*
     * Regards the automation task enum as a parcelable. This is useful for storing automation
     * task enums in Android intents.
     */
    /** Bundle creator. */
    public static final Parcelable.Creator<AutomationTaskEnum> CREATOR = new AutomationTaskEnumCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the ordinal, then the int argument, then the string argument. Whatever reads this
        // parcel must read them in that order, and reordering the enum constants changes the
        // ordinal that gets written.
        dest.writeInt(ordinal());
        dest.writeInt(this.mDebugIntArgument);
        dest.writeString(this.mDebugStringArgument);
    }
}
