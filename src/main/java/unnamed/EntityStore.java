package unnamed;

import com.lorsatia.tbird.core.engine.persistentStore.entities.App;
import com.lorsatia.tbird.core.engine.persistentStore.entities.AppInstallationEvent;
import com.lorsatia.tbird.core.engine.persistentStore.entities.AppVersion;
import com.lorsatia.tbird.core.engine.persistentStore.entities.Location;
import com.lorsatia.tbird.core.engine.persistentStore.entities.MobileNetwork;
import com.lorsatia.tbird.core.engine.persistentStore.entities.MobileSubscriber;
import com.lorsatia.tbird.core.engine.persistentStore.entities.PlanConfig;
import com.lorsatia.tbird.core.engine.persistentStore.entities.ReporterCheckIn;
import com.lorsatia.tbird.core.engine.persistentStore.entities.ScreenSession;
import com.lorsatia.tbird.core.engine.persistentStore.entities.Usage;
import com.lorsatia.tbird.core.engine.persistentStore.entities.UsageCategory;
import com.lorsatia.tbird.core.engine.persistentStore.entities.UsageStat;
import com.lorsatia.tbird.core.engine.persistentStore.entities.WifiNetwork;

import java.util.List;

/**
 * EntityStore interface should abstract CRUD operations for various entity types.
 *
 */
public interface EntityStore extends Transactional {
    /**
     * Counts the stored app installation events.
     *
     * @return the count
     */
    int getInstallationEventCount();

    /**
     * Sets a boolean flag.
     *
     * @param key  key
     * @param flag flag value
     */
    boolean setFlag(String key, boolean flag);

    /**
     * Gets a boolean flag.
     *
     * @param key          key
     * @param defaultValue value when the key is absent
     */
    boolean getBooleanSetting(String key, boolean defaultValue);

    /**
     * Gets the data usage attribution tag (check-in reason) recorded last, or null.
     */
    String getInstallTag();

    /**
     * Gets the setting.
     *
     * @param key          key is used when calling the setSetting(...) method
     * @param defaultValue value
     * @return setting value tied to provided key
     */
    String getSetting(String key, String defaultValue);

    /**
     * Integer counterpart of getSetting, with defaultValue as the fallback for the key.
     */
    int getIntSetting(String key, int defaultValue);

    /**
     * Sets the setting.
     *
     * @param key   key
     * @param value value associated with the provided key
     * @return true if setting value successfully set
     */
    boolean setSetting(String key, String value);

    /**
     * Long counterpart of getSetting, with defaultValue as the fallback for the key.
     */
    long getLongSetting(String key, long defaultValue);

    /**
     * Gets the reason of the newest stats check-in.
     *
     * @return the reason, or null if there is none
     */
    String getLastStatsCheckInReason();

    /**
     * Finds the install for a given key.
     *
     * @param key installKey
     * @return {@link MobileSubscriber} if row exists and null otherwise
     */
    MobileSubscriber findInstall(String key);

    /**
     * Finds all install from the database.
     *
     * @return list of {@link MobileSubscriber}'s
     */
    List<MobileSubscriber> findInstalls();

    /**
     * Updates a single install in the database.
     *
     * @param install Install object
     */
    boolean updateInstall(MobileSubscriber install);

    /**
     * Saves an install tag for the install.
     *
     * @param install install
     * @param tags    tags
     */
    boolean saveInstallTag(MobileSubscriber install, String tags);

    /**
     * Stores a check-in with the given reason for the install, unless one exists already.
     *
     * @param install the install whose check-in it is
     * @param tags    the check-in's reason
     */
    boolean insertInstallTagIfAbsent(MobileSubscriber install, String tags);

    /**
     * Inserts the mobile subscriber in the database.
     * @param install mobile subscriber
     * @param loadPlans whether to load, and create when missing, its plans afterwards
     */
    boolean insertInstall(MobileSubscriber install, boolean loadPlans);

    /**
     * Saves the app.
     *
     * @param app {@link App} object
     */
    boolean saveEntry(App app);

    /**
     * Inserts the {@link WifiNetwork} in the database.
     *
     * @param network {@link WifiNetwork} object
     */
    boolean insertItem(WifiNetwork network);

    /**
     * Finds the {@link WifiNetwork} for a given key.
     *
     * @param key key
     * @return {@link WifiNetwork} if it exists and null otherwise
     */
    WifiNetwork findItem(String key);

    /**
     * Finds the {@link WifiNetwork} for a given pair of keys.
     *
     * @param key    key
     * @param action action
     * @return {@link WifiNetwork} if it exists and null otherwise
     */
    WifiNetwork findItemByKey(String key, String action);

    /**
     * Changes the {@link WifiNetwork} in the database.
     *
     * @param app {@link WifiNetwork} object
     */
    boolean updateItem(WifiNetwork app);

    /**
     * Range query over start and end. It takes a Cancellable so a long scan can be stopped, and it
     * may throw SdkException.
     */
    List<WifiNetwork> findItemsInRange(long start, long end, Cancellable cancellable)
            throws SdkException;

    /**
     * Finds all apps from the database.
     *
     * @return list of {@link App} objects
     * @param cancellable Cancellable
     * @throws SdkException SdkException
     */
    List<App> findAllEntries(Cancellable cancellable) throws SdkException;

    /**
     * Deletes the {@link AppInstallationEvent} from the database.
     *
     * @param id event
     */
    boolean deleteUsage(AppInstallationEvent id);

    /**
     * Saves the usage.
     *
     * @param usage usage
     */
    boolean saveUsage(AppInstallationEvent usage);

    /**
     * Returns the app's last AppInstallationEvent before the given time.
     */
    AppInstallationEvent findUsageBefore(long timestamp, App app);

    /**
     * Inserts the mobile network in the database.
     *
     * @param mcc mobile network
     */
    boolean insertHistory(MobileNetwork mcc);

    /**
     * Updates the mobile network in the database.
     *
     * @param mcc mobile network
     */
    boolean updateHistory(MobileNetwork mcc);

    /**
     * Finds a mobile network by the given keys.
     *
     * @param mcc  first key
     * @param name second key
     * @return {@link MobileNetwork} if it exists and null otherwise
     */
    MobileNetwork findHistory(String mcc, String name);

    /**
     * Cancellable range query for Usage records. It may throw SdkException.
     */
    List<Usage> findRecordsInRange(long start, long end, Cancellable cancellable)
            throws SdkException;

    /**
     * Cancellable query for Usage records between start and end, kept separate from
     * findRecordsInRange. It may throw SdkException.
     */
    List<Usage> findRecordsForPeriod(long start, long end, Cancellable cancellable)
            throws SdkException;

    /**
     * Filters Usage records by time range, plan configs, category and the mobileOnly flag. It can
     * be cancelled and may throw SdkException.
     */
    List<Usage> findEvents(
            long start, long end, List<PlanConfig> apns,
            UsageCategory category, boolean mobileOnly, Cancellable cancellable)
            throws SdkException;


    /**
     * Updates one Usage record. The boolean reports the outcome.
     */
    boolean updateRecord(Usage usage);

    /**
     * Saves the internet usage record in the database.
     *
     * @param usage internet usage
     */
    boolean saveRecord(Usage usage);

    /**
     * Saves the usage stat.
     *
     * @param usage UsageStat object
     */
    boolean saveQuota(UsageStat usage);

    /**
     * Finds usage stats for the given period.
     *
     * @param start        start date in millis
     * @param end          end date in millis
     * @param cancellable  Cancellable
     * @return list of  {@link UsageStat} objects
     * @throws SdkException SdkException
     */
    List<UsageStat> findQuotas(
            long start, long end, Cancellable cancellable) throws SdkException;

    /**
     * Finds all AppVersions from the database.
     *
     * @return list of {@link AppVersion} objects
     */
    List<AppVersion> findVersionsAll();

    /**
     * Finds the app version for a given package name.
     *
     * @param packageName package name
     * @return {@link AppVersion} if exists, null otherwise
     */
    AppVersion findAppVersion(String packageName);

    /**
     * Inserts the app version in the database.
     *
     * @param appVersion app version
     */
    boolean insertAppVersion(AppVersion appVersion);

    /**
     * Updates the message in the database.
     *
     * @param message message
     */
    boolean updateMessage(ReporterCheckIn message);

    /**
     * Finds the messages that are being sent.
     *
     * @return list of {@link ReporterCheckIn} objects
     */
    List<ReporterCheckIn> findSendingMessages();

    /**
     * Finds messages from the database.
     *
     * @return list of {@link ReporterCheckIn} objects
     */
    List<ReporterCheckIn> findMessages();

    /**
     * Finds the plan configs of a subscriber.
     *
     * @param id MobileSubscriber
     * @return list of keys
     */
    List<PlanConfig> findKeys(MobileSubscriber id);

    /**
     * Finds all plan configs.
     *
     * @return list of keys
     */
    List<PlanConfig> findKeysAll();

    /**
     * Finds the group by specified time range.
     *
     * @param start the starting date
     * @param end   the end date for the time range
     * @return list of Groups
     */
    List<Location> findGroups(long start, long end);

    /**
     * Saves a Location. The boolean reports the outcome.
     */
    boolean saveGroup(Location location);

    /**
     * Finds the list of app versions.
     *
     * @return list of {@link AppVersion} objects
     */
    List<AppVersion> findVersionsList();

    /**
     * Finds a group.
     *
     * @return {@link Location} object
     */
    Location findGroup();

    /**
     * Finds app installation events for a given id.
     *
     * @param networkId id
     * @return list of {@link AppInstallationEvent} objects
     */
    List<AppInstallationEvent> findUsages(long networkId);

    /**
     * Returns the screen sessions stored for the given installId.
     */
    List<ScreenSession> findScreenSessions(long installId);

    /**
     * Called by ScreenStateMonitor when a screen-on session is created.
     */
    boolean insertSession(ScreenSession session);

    /**
     * Called by ScreenStateMonitor when a session is closed on screen-off, after its end time is
     * stamped.
     */
    boolean updateSession(ScreenSession session);

    /**
     * Cancellable range query for app versions. It may throw SdkException.
     */
    List<AppVersion> findAppVersions(
            long start, long end, Cancellable cancellable) throws SdkException;

    /**
     * Finds app installation events for a given id.
     *
     * @param networkId   id
     * @param cancellable Cancellable
     * @return list of {@link AppInstallationEvent} objects
     * @throws SdkException SdkException
     */
    List<AppInstallationEvent> findUsagesCancellable(long networkId,
                                                    Cancellable cancellable)
            throws SdkException;

    /**
     * Finds apps from the database.
     *
     * @param cancellable  Cancellable
     * @return list of {@link App} objects
     * @throws SdkException SdkException
     */
    List<App> findEntriesCancellable(
            Cancellable cancellable) throws SdkException;

    /**
     * Range query for app installation events. Unlike the Cancellable variants, it takes no
     * cancellation flag.
     */
    List<AppInstallationEvent> findUsagesInRange(long start, long end);
    /**
     * Starts an asynchronous operation on the database.
     * @param cancellable Cancellable
     * @param listener ComponentRegistry
     */
    void trimAsync(Cancellable cancellable, ComponentRegistry listener);
}
