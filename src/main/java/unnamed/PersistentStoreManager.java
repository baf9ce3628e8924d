/*
 * Stores and loads the usage-reporting entities in one SQLite database through a single shared
 * instance; start must run first to create the helper that every other method reaches through
 * getDatabase. Writes turn an entity into ContentValues, insert or update its row, and copy any
 * new row id back into the object. Inserts that touch linked rows (subscriber with network, plan
 * with subscriber, version with app) first insert or update the linked entity in one transaction,
 * joining the caller's transaction when one is already open. Reads build joined queries whose
 * columns are aliased as table name plus underscore plus column, and private cursorTo readers
 * rebuild entities from each row, nesting linked entities from the same row. Reporting reads take
 * a time range and a Cancellable, cache linked plans, versions and networks by id in SparseArrays
 * while walking the cursor, and rethrow SdkException on cancellation; most other failures are
 * logged and give an empty, partial or null result.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.SparseArray;

import com.lorsatia.tbird.core.engine.persistentStore.entities.App;
import com.lorsatia.tbird.core.engine.persistentStore.entities.AppInstallationEvent;
import com.lorsatia.tbird.core.engine.persistentStore.entities.AppVersion;
import com.lorsatia.tbird.core.engine.persistentStore.entities.Location;
import com.lorsatia.tbird.core.engine.persistentStore.entities.MobileNetwork;
import com.lorsatia.tbird.core.engine.persistentStore.entities.MobileSubscriber;
import com.lorsatia.tbird.core.engine.persistentStore.entities.NetworkType;
import com.lorsatia.tbird.core.engine.persistentStore.entities.PersistentContext;
import com.lorsatia.tbird.core.engine.persistentStore.entities.PlanConfig;
import com.lorsatia.tbird.core.engine.persistentStore.entities.ReporterCheckIn;
import com.lorsatia.tbird.core.engine.persistentStore.entities.ScreenSession;
import com.lorsatia.tbird.core.engine.persistentStore.entities.Usage;
import com.lorsatia.tbird.core.engine.persistentStore.entities.UsageCategory;
import com.lorsatia.tbird.core.engine.persistentStore.entities.UsageStat;
import com.lorsatia.tbird.core.engine.persistentStore.entities.WifiNetwork;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Helper class for managing the SQLite database.
 * 
 */
public final class PersistentStoreManager implements EntityStore {

	/**
	 * Created lazily by getInstance and never reset here, so every caller shares this one instance
	 * and its dbHelper.
	 */
	private static PersistentStoreManager sInstance;

	/**
	 * Null until start runs. Every method that goes through getDatabase or dbHelper needs start to
	 * have been called first, or it fails with a NullPointerException. Calling start again
	 * replaces the helper for all later calls.
	 */
	private PersistentStoreHelper dbHelper;

	private static final String LOG_TAG = "PersistentStoreManager";

	/**
	 * Get singleton instance of this class.
	 * 
	 * @return singleton instance of this class
	 */
	public static synchronized PersistentStoreManager getInstance() {
		// The method is synchronized, so two threads calling it at the same moment still get one
		// instance; only the first call creates it.
		if (sInstance == null) {
			TbirdLogger.logDebug(LOG_TAG, "<--> getInstance(++ CREATED ++)");
			sInstance = new PersistentStoreManager();
		}
		return sInstance;
	}

	/**
	 * Private constructor to prevent instantiation.
	 */
	private PersistentStoreManager() {
	}

	/**
	 * Creates the database helper for the given database name and version.
	 * 
	 * @param context
	 *            the context
	 * @param databaseName
	 *            the database name
	 * @param version
	 *            the database version
	 */
	public void start(final Context context, final String databaseName, int version) {
		TbirdLogger.logDebug(LOG_TAG, "--> start()");

		// The name and version go straight to the helper, and the rest of the class reaches the
		// readable and writable stores only through it.
		dbHelper = new PersistentStoreHelper(context, databaseName, version);

		TbirdLogger.logDebug(LOG_TAG, "<-- start()");
	}

	/**
	 * Returns null before start has run; every entity method below goes through this getter except
	 * findMessages and findSendingMessages, which read dbHelper directly.
	 */
	@Override
	public PersistentStoreHelper getDatabase() {
		return dbHelper;
	}

	public boolean backupDatabase(Context context, final String databaseName) {
		// Delegates to the helper, so start must have run; the result is whatever the helper
		// reports.
		return dbHelper.backupDatabase(context, databaseName);
	}

	@Override
	public void trimAsync(Cancellable cancellable, ComponentRegistry componentRegistry) {
		// The trim helper gets this store together with the Cancellable and the registry, and this
		// method returns no result of its own.
		DbTrimHelper.getInstance().performAsyncTrim(this, cancellable, componentRegistry);
	}

	// -------------------
	// Entity : MobileNetwork
	//

	private List<String> mobileNetworkColumns() {
		// The readers look columns up by table name, underscore and column, for example
		// mobile_subscriber_mobile_network_id, so the lists built by QueryHelper.addColumns must
		// carry those names for the readers to find them.
		List<String> columns = new ArrayList<String>();
		QueryHelper.addColumns(columns, "mobile_network", getDatabase().getMobileNetworkTable().getColumnNames());
		return columns;
	}

	private MobileNetwork cursorToMobileNetwork(Cursor cursor) {
		MobileNetwork items = new MobileNetwork();
		// Used for plain network rows and also for the network part of subscriber, plan and
		// check-in rows, which is why those queries add the mobile_network columns to their own.
		getDatabase().getMobileNetworkTable().fromCursorWithPrefix(items, cursor, true);

		return items;
	}

	private ContentValues mobileNetworkValues(final MobileNetwork items) {
		ContentValues values = getDatabase().getMobileNetworkTable().toContentValues(items);

		return values;
	}

	/**
	 * Inserts an MobileNetwork in the database.
	 * 
	 * @param items
	 *            the MobileNetwork to insert
	 * @return true if the row was inserted
	 */
	@Override
	public boolean insertHistory(final MobileNetwork items) {
		final SqlDatabase statsDb = getDatabase().openWritableStore();
		// Any returned id above -1 counts as inserted. The id is narrowed to int and stored in the
		// object, and insertInstall relies on that before it writes the subscriber's
		// mobile_network_id.
		final long id = statsDb.insert("mobile_network", null, mobileNetworkValues(items));
		if (id > -1) {
			items.setId((int) id);

			return true;
		}

		return false;
	}
	
	@Override
	public boolean updateHistory(final MobileNetwork items) {
		final SqlDatabase statsDb = getDatabase().openWritableStore();
		// Matches on the object's own id. Any result of zero or more counts as success, so an
		// update that finds no row with that id still returns true.
		final long result = statsDb.update("mobile_network", mobileNetworkValues(items), "id = ?", new String[] { String.valueOf(items.getId()) });

		return result >= 0;
	}
	
	public List<MobileNetwork> fetchMobileNetworksForReporting(long queryStart, long queryEnd) {
		List<MobileNetwork> networks = new ArrayList<MobileNetwork>();
		Cursor cursor = null;

		try {
			// The range excludes both ends: a usage row stamped exactly queryStart or queryEnd
			// does not bring its network in. Both bounds are longs appended directly into the SQL
			// text.
			String selectMnIds = "SELECT DISTINCT mobile_network_id FROM usage WHERE timestamp > " + queryStart + " AND timestamp < " + queryEnd;

			String mnIdsFilter = "id IN (" + selectMnIds + ")";
			List<String> mnColumns = mobileNetworkColumns();
			// The subquery lists each network that usage in the range refers to once; networks
			// with no usage there are left out, and a range with no usage gives an empty list.
			cursor = getDatabase().openReadableStore().query(mobileNetworkTable(), mnColumns.toArray(new String[mnColumns.size()]), mnIdsFilter, null, null, null, null);

			if (cursor.moveToFirst()) {
				do {
					MobileNetwork items = cursorToMobileNetwork(cursor);
					networks.add(items);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			// Any failure is logged and the networks read up to that point are returned, so a
			// caller gets the same list type whether or not the read finished.
			TbirdLogger.logDebug(LOG_TAG, "fetchAllMobileNetworksForReporting()" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return networks;
	}

	@Override
	public MobileNetwork findHistory(String mcc, String mnc) {

		// Returns the first row matching both codes, or null when none matches or the query fails;
		// with limit 1, a second row with the same mcc and mnc is never read here.
		MobileNetwork match = null;
		Cursor cursor = null;

		try {
			List<String> mobileNetworkQueryColumns = mobileNetworkColumns();
			String mobileNetworkWhereClause = "mobile_network." + "mcc" + " = ? AND " + "mobile_network." + "mnc" + " = ?";

			String[] mobileNetworkWhereParams = new String[] { mcc, mnc };

			cursor = getDatabase().openReadableStore().query(mobileNetworkTable(), mobileNetworkQueryColumns.toArray(new String[mobileNetworkQueryColumns.size()]),
					mobileNetworkWhereClause, mobileNetworkWhereParams, null, null, null, "1");

			if (cursor.moveToFirst()) {
				match = cursorToMobileNetwork(cursor);

			}
		} catch (Exception e) {
			TbirdLogger.logDebug(LOG_TAG, "fetchMobileNetworkByMccMnc()" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return match;
	}

	// -------------------
	// Entity : MobileSubscriber
	//

	private String mobileSubscriberTable() {
		// A left join, so a subscriber without a network row is still returned, with its network
		// columns null.
		return "mobile_subscriber " + QueryHelper.leftJoin("mobile_subscriber", "mobile_network_id", "mobile_network", "id");
	}

	private List<String> mobileSubscriberColumns() {
		// The network columns follow the subscriber ones in the same row so
		// cursorToMobileSubscriber can build the nested network without a second query.
		List<String> columns = new ArrayList<String>();
		QueryHelper.addColumns(columns, "mobile_subscriber", getDatabase().getMobileSubscriberTable().getColumnNames());
		QueryHelper.addColumns(columns, "mobile_network", getDatabase().getMobileNetworkTable().getColumnNames());
		return columns;
	}

	private MobileSubscriber cursorToMobileSubscriber(Cursor cursor) {
		MobileSubscriber items = new MobileSubscriber();
		getDatabase().getMobileSubscriberTable().fromCursorWithPrefix(items, cursor, true);

		// The network is attached only when the stored mobile_network_id is above zero; otherwise
		// the subscriber is returned without a network object.
		if (cursor.getInt(cursor.getColumnIndex("mobile_subscriber_" + "mobile_network_id")) > 0) {
			items.setMobileNetwork(cursorToMobileNetwork(cursor));
		}

		return items;
	}

	private ContentValues mobileSubscriberValues(final MobileSubscriber item) {
		ContentValues values = getDatabase().getMobileSubscriberTable().toContentValues(item);
		// The foreign key is written only when a network is linked, and it is that network's id at
		// the time of the call, so the network must already be stored; insertInstall and
		// updateInstall save it first.
		if (item.getMobileNetwork() != null) {
			values.put("mobile_network_id", item.getMobileNetwork().getId());
		}

		return values;
	}

	/**
	 * Inserts an MobileSubscriber in the database.
	 * 
	 * @param found
	 *            the MobileSubscriber to insert
	 * @param batch
	 *            whether to load (and create missing) plans for the subscriber afterwards
	 * @return true if the row was inserted
	 */
	@Override
	public boolean insertInstall(final MobileSubscriber found, final boolean batch) {
		SqlDatabase statsDb = getDatabase().openWritableStore();
		// inTransaction records whether a caller already opened a transaction. Only when none is
		// open does this method begin, mark and end its own, so nested calls such as
		// createPlanConfig into insertInstall share the outer transaction.
		boolean inTransaction = statsDb.inTransaction();
		boolean success = true;

		if (!inTransaction) {
			statsDb.beginTransaction();
		}

		if (found.getMobileNetwork() != null) {
			// A network id of 0 means it was never stored, so it goes through insertHistory, which
			// inserts it and sets its id. Otherwise it is updated. The id must be set before
			// mobileSubscriberValues reads it.
			success = found.getMobileNetwork().getId() == 0 ? insertHistory(found.getMobileNetwork()) : updateHistory(found.getMobileNetwork());
		}

		// When the network write fails, the subscriber is not inserted and the transaction this
		// method opened ends without being marked successful.
		if (success) {

			final long id = statsDb.insert("mobile_subscriber", null, mobileSubscriberValues(found));

			if (id > -1) {
				found.setId((int) id);
				if (batch) {
					// findKeys runs only after the subscriber has its id, because it queries plans
					// by that id and stamps it on the default plans it creates; those writes join
					// the transaction already open here.
					findKeys(found);
				}

				if (!inTransaction) {
					// Marked successful only once the network, the subscriber and any default
					// plans are written; endTransaction below then closes it.
					statsDb.setTransactionSuccessful();
				}
			} else {
				success = false;
			}
		}

		if (!inTransaction) {
			statsDb.endTransaction();
		}

		return success;
	}

	/**
	 * Update MobileSubscriber in the database.
	 * 
	 * @param found
	 *            the MobileSubscriber to update
	 * @return true if the update succeeded
	 */
	@Override
	public boolean updateInstall(final MobileSubscriber found) {
		SqlDatabase statsDb = getDatabase().openWritableStore();
		boolean inTransaction = statsDb.inTransaction();
		boolean success = true;

		if (!inTransaction) {
			statsDb.beginTransaction();
		}

		// Same insert-or-update rule for the network as in insertInstall. The subscriber row
		// itself is always updated by its id.
		if (found.getMobileNetwork() != null) {
			success = found.getMobileNetwork().getId() == 0 ? insertHistory(found.getMobileNetwork()) : updateHistory(found.getMobileNetwork());
		}

		if (success) {
			// Updates by id, so found must carry the id from an earlier insert or read. Only a
			// negative result counts as failure, so zero matched rows still succeeds.
			final long result = statsDb.update("mobile_subscriber", mobileSubscriberValues(found), "id = ?",
					new String[] { String.valueOf(found.getId()) });

			if (result > -1) {
				if (!inTransaction) {
					statsDb.setTransactionSuccessful();
				}
			} else {
				success = false;
			}
		}

		if (!inTransaction) {
			statsDb.endTransaction();
		}

		return success;
	}

	@Override
	public List<MobileSubscriber> findInstalls() {
		List<MobileSubscriber> subscribers = new ArrayList<MobileSubscriber>();
		Cursor cursor = null;
		MobileSubscriber obj = null;

		try {
			List<String> subscriberQueryColumns = mobileSubscriberColumns();
			// No where clause: every subscriber, with its network when linked. On failure the list
			// holds the rows read before it.
			cursor = getDatabase().openReadableStore().query(mobileSubscriberTable(), subscriberQueryColumns.toArray(new String[subscriberQueryColumns.size()]), null, null, null, null, null);

			if (cursor.moveToFirst()) {
				do {
					obj = cursorToMobileSubscriber(cursor);
					subscribers.add(obj);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			TbirdLogger.logDebug(LOG_TAG, "fetchAllMobileSubscribers()" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return subscribers;
	}

	@Override
	public MobileSubscriber findInstall(final String hashedId) {

		MobileSubscriber subscriber = null;
		Cursor cursor = null;

		try {
			List<String> subscriberQueryColumns = mobileSubscriberColumns();
			// Looks subscribers up by the hashed_imsi column. With limit 1 only the first match is
			// read, and null comes back when there is none or the query fails.
			String subscriberWhereClause = "mobile_subscriber." + "hashed_imsi" + " = ?";

			String[] subscriberWhereParams = new String[] { hashedId };

			cursor = getDatabase().openReadableStore().query(mobileSubscriberTable(), subscriberQueryColumns.toArray(new String[subscriberQueryColumns.size()]), subscriberWhereClause,
					subscriberWhereParams, null, null, null, "1");

			if (cursor.moveToFirst()) {
				subscriber = cursorToMobileSubscriber(cursor);
			}
		} catch (Exception e) {
			TbirdLogger.logDebug(LOG_TAG, "fetchMobileSubscriber()" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return subscriber;
	}

	// -------------------
	// Entity : PlanConfig
	//

	private String planConfigTable() {
		// Inner joins on both links, so a plan comes back only when its subscriber and that
		// subscriber's network both exist. cursorToPlanConfig needs all three column groups from
		// the same row.
		return "plan_config " + QueryHelper.innerJoin("plan_config", "mobile_subscriber_id", "mobile_subscriber", "id") + " "
				+ QueryHelper.innerJoin("mobile_subscriber", "mobile_network_id", "mobile_network", "id");
	}

	private List<String> planConfigColumns() {
		List<String> columns = new ArrayList<String>();
		// All three tables' columns go into one row so a plan can be rebuilt with its subscriber,
		// and the subscriber's network, nested inside.
		QueryHelper.addColumns(columns, "plan_config", getDatabase().getPlanConfigTable().getColumnNames());
		QueryHelper.addColumns(columns, "mobile_subscriber", getDatabase().getMobileSubscriberTable().getColumnNames());
		QueryHelper.addColumns(columns, "mobile_network", getDatabase().getMobileNetworkTable().getColumnNames());
		return columns;
	}

	private PlanConfig cursorToPlanConfig(Cursor cursor) {
		PlanConfig items = new PlanConfig();
		getDatabase().getPlanConfigTable().fromCursorWithPrefix(items, cursor, true);

		// The subscriber is nested only for ids above zero; cursorToMobileSubscriber then reads
		// both the subscriber and the network columns of the same row.
		if (cursor.getInt(cursor.getColumnIndex("plan_config_" + "mobile_subscriber_id")) > 0) {
			items.setMobileSubscriber(cursorToMobileSubscriber(cursor));
		}
		items.setPlanModeType(cursor.getString(cursor.getColumnIndex("plan_config_" + "plan_mode_type")));
		// usage_category is stored by enum name (planConfigValues writes name()), so valueOf must
		// find that exact name. A renamed constant makes older rows throw here, and a null column
		// makes valueOf throw as well.
		items.setUsageCategory(UsageCategory.valueOf(cursor.getString(cursor.getColumnIndex("plan_config_" + "usage_category"))));

		return items;
	}

	private ContentValues planConfigValues(final PlanConfig item) {
		ContentValues values = getDatabase().getPlanConfigTable().toContentValues(item);
		// getMobileSubscriber() is dereferenced without a check, so a plan with no subscriber
		// throws here. The subscriber's id must already be set, which createPlanConfig ensures by
		// saving the subscriber first.
		values.put("mobile_subscriber_id", item.getMobileSubscriber().getId());
		values.put("plan_mode_type", item.getPlanModeType());
		values.put("usage_category", item.getUsageCategory().name());

		return values;
	}

	/**
	 * Inserts an PlanConfig in the database.
	 * 
	 * @param item
	 *            the PlanConfig to insert
	 * @return true if the row was inserted
	 */
	public boolean createPlanConfig(final PlanConfig item) {

		SqlDatabase statsDb = getDatabase().openWritableStore();
		boolean inTransaction = statsDb.inTransaction();
		boolean success = true;

		if (!inTransaction) {
			statsDb.beginTransaction();
		}

		if (item.getMobileSubscriber() != null) {
			// A new subscriber is inserted with batch false, so insertInstall does not call
			// findKeys, which itself calls createPlanConfig for default plans. An existing
			// subscriber is updated together with its network.
			success = item.getMobileSubscriber().getId() == 0 ? insertInstall(item.getMobileSubscriber(), false) : updateInstall(item.getMobileSubscriber());
		}

		if (success) {
			final long id = statsDb.insert("plan_config", null, planConfigValues(item));

			if (id > -1) {
				item.setId((int) id);
				if (!inTransaction) {
					statsDb.setTransactionSuccessful();
				}
			} else {
				success = false;
			}
		}

		if (!inTransaction) {
			statsDb.endTransaction();
		}

		return success;
	}

	private void addPlanIfMissing(List<PlanConfig> found, List<PlanConfig> autoCreate, MobileSubscriber mobileSubscriber, String planType, boolean isRoaming) {
		// A plan counts as present when both its plan_mode_type and roaming flag match. Example:
		// with stored plans Mobile/not roaming and Wifi/not roaming, the four checks in findKeys
		// add only Roaming/roaming and Wifi/roaming. getPlanModeType() must be non-null on every
		// plan compared.
		boolean exists = false;
		for (PlanConfig existing : found) {
			if (existing.getPlanModeType().equals(planType) && existing.isRoaming() == isRoaming) {
				exists = true;
				break;
			}
		}
		if (!exists) {
			autoCreate.add(newPlanConfig(mobileSubscriber, planType, isRoaming));
		}

	}

	private PlanConfig newPlanConfig(MobileSubscriber subscriber, String planType, boolean isRoaming) {
		// The plan built here is not saved and keeps id 0; its category is always Data, and
		// findKeys writes it through createPlanConfig.
		PlanConfig newPlan = new PlanConfig();
		newPlan.setPlanModeType(planType);
		newPlan.setMobileSubscriber(subscriber);
		newPlan.setUsageCategory(UsageCategory.Data);
		newPlan.setRoaming(isRoaming);

		return newPlan;
	}

	public PlanConfig fetchPlanConfig(final int planId) {

		// Returns null when no plan with this id survives the inner joins of planConfigTable or
		// when the query fails. The reporting methods call it once per distinct id and cache the
		// result.
		PlanConfig plan = null;
		Cursor cursor = null;

		try {
			List<String> plansQueryColumns = planConfigColumns();
			String plansQueryWhere = "plan_config." + "id" + " = ?";
			String[] plansQueryWhereValues = new String[] { String.valueOf(planId) };
			cursor = getDatabase().openReadableStore().query(planConfigTable(), plansQueryColumns.toArray(new String[plansQueryColumns.size()]), plansQueryWhere, plansQueryWhereValues, null, null,
					null);

			if (cursor.moveToFirst()) {
				plan = cursorToPlanConfig(cursor);

			}
		} catch (Exception e) {

			TbirdLogger.logDebug(LOG_TAG, "fetchPlanConfig()" + e.getMessage());

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return plan;
	}

	@Override
	public List<PlanConfig> findKeysAll() {
		// Same joins as fetchPlanConfig without a filter, so plans whose subscriber or network row
		// is missing are not listed.
		List<PlanConfig> plans = new ArrayList<PlanConfig>();
		Cursor cursor = null;
		PlanConfig plan;
		try {
			List<String> plansQueryColumns = planConfigColumns();
			cursor = getDatabase().openReadableStore().query(planConfigTable(), plansQueryColumns.toArray(new String[plansQueryColumns.size()]), null, null, null, null, null);

			if (cursor.moveToFirst()) {
				do {
					plan = cursorToPlanConfig(cursor);
					plans.add(plan);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {

			TbirdLogger.logDebug(LOG_TAG, "fetchAllPlans()" + e.getMessage());

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return plans;
	}

	/**
	 * Get a list of PlanConfig items from the DB.<br>
	 * Default plans that are missing are created and added to the list.
	 * 
	 * @param subscriber
	 * @return the list of PlanConfig items
	 */
	@Override
	public List<PlanConfig> findKeys(final MobileSubscriber subscriber) {
		// Reads the subscriber's stored plans, then adds whichever of the four defaults are
		// missing (Mobile, Roaming, Wifi not roaming, Wifi roaming), saving each so it gets an id.
		// All of it runs in one transaction, the caller's when one is already open.
		List<PlanConfig> plans = new ArrayList<PlanConfig>();

		// The transaction is opened on the writable store; the read below goes through the
		// readable store, while the createPlanConfig writes later in the method run within this
		// transaction.
		SqlDatabase statsDb = getDatabase().openWritableStore();
		boolean inTransaction = statsDb.inTransaction();

		if (!inTransaction) {
			statsDb.beginTransaction();
		}

		Cursor cursor = null;
		try {
			List<String> plansQueryColumns = planConfigColumns();
			String plansQueryWhere = "plan_config." + "mobile_subscriber_id" + " = ?";
			// subscriber.getId() is used as it stands; for an unsaved subscriber with id 0 the
			// query finds nothing, and all four defaults are created.
			String[] plansQueryWhereValues = new String[] { String.valueOf(subscriber.getId()) };
			cursor = getDatabase().openReadableStore().query(planConfigTable(), plansQueryColumns.toArray(new String[plansQueryColumns.size()]), plansQueryWhere, plansQueryWhereValues, null, null,
					null);

			if (cursor.moveToFirst()) {
				do {
					PlanConfig plan = cursorToPlanConfig(cursor);
					plans.add(plan);

				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			TbirdLogger.logDebug(LOG_TAG, "fetchPlansForMobileSubscriber()" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		/*
		 * Check if the default plans are present for this MobileSubscriber.
		 * If not, create them and add to the list.
		 */
		List<PlanConfig> newDefaultPlans = new ArrayList<PlanConfig>();
		addPlanIfMissing(plans, newDefaultPlans, subscriber, "Mobile", false);
		addPlanIfMissing(plans, newDefaultPlans, subscriber, "Roaming", true);
		addPlanIfMissing(plans, newDefaultPlans, subscriber, "Wifi", false);
		addPlanIfMissing(plans, newDefaultPlans, subscriber, "Wifi", true);

		// createPlanConfig sets each plan's id on success; every new plan is added to the returned
		// list whatever that result is.
		if (newDefaultPlans.size() > 0) {
			for (PlanConfig plan : newDefaultPlans) {
				createPlanConfig(plan);
			}

		}

		plans.addAll(newDefaultPlans);

		// When this call opened the transaction it always marks it successful and ends it,
		// including when the plan read above failed and was only logged.
		if (!inTransaction) {
			statsDb.setTransactionSuccessful();
			statsDb.endTransaction();
		}
		return plans;
	}

	// -------------------
	// Entity : App
	//

	private String appTable() {
		return "app";
	}

	private List<String> appQueryColumns() {
		List<String> columns = new ArrayList<String>();
		// Uses the appColumns constant at the end of the class, not the table helper's list;
		// cursorToApp reads exactly these four columns under the app_ prefix.
		QueryHelper.addColumns(columns, "app", appColumns);

		return columns;
	}

	private App cursorToApp(Cursor cursor) {
		// Each index is looked up by alias, and each field is set only when its column is not
		// null, so a row with null columns leaves those fields at their defaults. Raw queries
		// elsewhere alias their columns to these same names so they can reuse this reader.
		int indexAppId = cursor.getColumnIndex("app_id");
		int indexPackageName = cursor.getColumnIndex("app_package_name");
		int indexDisplayName = cursor.getColumnIndex("app_display_name");
		int indexUid = cursor.getColumnIndex("app_uid");

		App item = new App();

		if (!cursor.isNull(indexAppId)) {
			item.setId(cursor.getInt(indexAppId));
		}
		if (!cursor.isNull(indexPackageName)) {
			item.setPackageName(cursor.getString(indexPackageName));
		}
		if (!cursor.isNull(indexDisplayName)) {
			item.setDisplayName(cursor.getString(indexDisplayName));
		}
		if (!cursor.isNull(indexUid)) {
			item.setUid(cursor.getInt(indexUid));
		}

		return item;
	}

	private ContentValues appValues(final App item) {
		ContentValues values = getDatabase().getAppTable().toContentValues(item);

		return values;
	}

	public boolean createApp(final App item) {
		final SqlDatabase statsDb = getDatabase().openWritableStore();

		// insertAppVersion calls this for apps whose id is still 0; on success the new id is
		// copied into the item so the version row can reference it.
		final long id = statsDb.insert("app", null, appValues(item));

		if (id > -1) {
			item.setId((int) id);
			return true;
		}

		return false;
	}

	/**
	 * Updates an App in the database.
	 * 
	 * @param item
	 *            the App to update
	 */
	@Override
	public boolean saveEntry(final App item) {
		final SqlDatabase statsDb = getDatabase().openWritableStore();
		// Updates by id; zero or more affected rows counts as success.
		final long result = statsDb.update("app", appValues(item), "id = ?", new String[] { String.valueOf(item.getId()) });

		return result >= 0;
	}

	@Override
	public List<App> findAllEntries(Cancellable cancellable) throws SdkException {
		List<App> apps = new ArrayList<App>();
		Cursor cursor = null;
		App app;

		try {
			List<String> appQueryColumns = appQueryColumns();
			cursor = getDatabase().openReadableStore().query(appTable(), appQueryColumns.toArray(new String[appQueryColumns.size()]), null, null, null, null, null);

			if (cursor.moveToFirst()) {
				do {
					// Checked once per row, so cancellation stops the walk at the next row. The
					// SdkException thrown here is caught below and rethrown to the caller.
					if (cancellable != null && cancellable.isCancelled()) {
						throw new SdkException("Engine is cancelled - Stop fetching apps");
					}

					app = cursorToApp(cursor);
					apps.add(app);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {

			TbirdLogger.logDebug(LOG_TAG, "fetchAllApps()" + e.getMessage());

			/*
			 * Rethrow SDK Exceptions back to the caller.
			 */
			if (e instanceof SdkException) {
				// Only SdkException leaves the method; any other failure is logged and the apps
				// read so far are returned.
				throw e;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return apps;
	}

	@Override
	public List<App> findEntriesCancellable(Cancellable cancellable) throws SdkException {

		List<App> apps = new ArrayList<App>();
		Cursor cursor = null;
		App app;

		try {
			// The aliases match those cursorToApp looks up, so the same reader serves this raw
			// query. An app is listed once (grouped by app_id) when at least one of its versions
			// has market_type from 1 to 4, and the list is sorted by package name.
			StringBuilder sql = new StringBuilder().append("SELECT ").append("a.package_name AS ").append("app_package_name").append(",")
					.append("a.uid AS ").append("app_uid").append(", ").append("a.display_name AS ")
					.append("app_display_name").append(", ").append("a.is_launcher AS ").append("app_is_launcher").append(", ")
					.append("a.id AS ").append("app_id").append(" ")
					.append("FROM app_version av, app a WHERE a.id = av.app_id AND av.market_type > 0 AND av.market_type < 5 GROUP BY av.app_id ORDER BY a.package_name;");

			cursor = getDatabase().openReadableStore().rawQuery(sql.toString(), null);

			if (cursor.moveToFirst()) {
				do {
					if (cancellable != null && cancellable.isCancelled()) {
						throw new SdkException("Engine is cancelled - Stop fetching reportable apps");
					}

					app = cursorToApp(cursor);
					apps.add(app);
				} while (cursor.moveToNext());
			}

			TbirdLogger.logDebug(LOG_TAG, TbirdLogger.format("<--> fetchAllReportableAppsSortedByPackageName([%d])", apps.size()));

		} catch (Exception e) {

			TbirdLogger.logError(LOG_TAG, TbirdLogger.format("<--> fetchAllReportableAppsSortedByPackageName(error [%s])", e.getMessage()));

			/*
			 * Rethrow SDK Exceptions back to the caller.
			 */
			if (e instanceof SdkException) {
				throw e;
			}

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return apps;
	}

	// -------------------
	// Entity : AppVersion
	//

	private String appVersionTable() {
		// An inner join on app, so versions whose app row is missing are not returned by queries
		// on this table.
		return "app_version " + QueryHelper.innerJoin("app_version", "app_id", "app", "id");
	}

	private List<String> appVersionQueryColumns() {
		List<String> columns = new ArrayList<String>();
		// Both constant lists go into the same row, so cursorToAppVersion reads the version
		// columns and, through cursorToApp, the app columns without a second query.
		QueryHelper.addColumns(columns, "app_version", appVersionColumns);
		QueryHelper.addColumns(columns, "app", appColumns);

		return columns;
	}

	private AppVersion cursorToAppVersion(Cursor cursor) {
		// Reads by aliased names, so every query feeding it must alias version columns with the
		// app_version_ prefix and app columns with app_; findUsageBefore and findUsages build such
		// aliases by hand.
		int indexAppId = cursor.getColumnIndex("app_id");
		int indexAppVersionId = cursor.getColumnIndex("app_version_id");
		int indexVersionString = cursor.getColumnIndex("app_version_version_string");
		int indexLocalizedDisplayName = cursor.getColumnIndex("app_version_localized_display_name");
		int indexLocale = cursor.getColumnIndex("app_version_locale");
		int indexMarketType = cursor.getColumnIndex("app_version_market_type");
		int indexInstallerPackageName = cursor.getColumnIndex("app_version_installer_package");
		int indexInstallerLocalizedDisplayName = cursor.getColumnIndex("app_version_installer_localized_display_name");

		AppVersion item = new AppVersion();

		if (!cursor.isNull(indexAppVersionId)) {
			item.setId(cursor.getInt(indexAppVersionId));
		}
		if (!cursor.isNull(indexVersionString)) {
			item.setVersionString(cursor.getString(indexVersionString));
		}
		if (!cursor.isNull(indexLocale)) {
			item.setLocale(cursor.getString(indexLocale));
		}
		if (!cursor.isNull(indexMarketType)) {
			// market_type is passed to onCode and installer_package to onMessage, each only when
			// the column is not null.
			item.onCode(cursor.getInt(indexMarketType));
		}
		if (!cursor.isNull(indexInstallerPackageName)) {
			item.onMessage(cursor.getString(indexInstallerPackageName));
		}
		// The App is nested only when app_id is present and above zero; versions from rows without
		// an app keep a null app.
		if (!cursor.isNull(indexAppId) && cursor.getInt(indexAppId) > 0) {
			item.setApp(cursorToApp(cursor));
		}

		return item;
	}

	private ContentValues appVersionValues(final AppVersion item) {
		ContentValues values = getDatabase().getAppVersionTable().toContentValues(item);
		// Needs a linked App whose id is already set, which insertAppVersion ensures by saving the
		// app first; market_type is written from getMarketType().
		values.put("app_id", item.getApp().getId());
		values.put("market_type", item.getMarketType());

		return values;
	}

	/**
	 * Inserts an AppVersion in the database.
	 * 
	 * @param item
	 *            the AppVersion to insert
	 * @return true if the row was inserted
	 */
	@Override
	public boolean insertAppVersion(final AppVersion item) {
		SqlDatabase statsDb = getDatabase().openWritableStore();
		boolean inTransaction = statsDb.inTransaction();
		boolean success = true;

		if (!inTransaction) {
			statsDb.beginTransaction();
		}

		if (item.getApp() != null) {
			// An app with id 0 is inserted and gets its id; any other app is updated. If that
			// write fails, the version is not inserted and this method's own transaction ends
			// unmarked.
			success = item.getApp().getId() == 0 ? createApp(item.getApp()) : saveEntry(item.getApp());
		}

		if (success) {
			final long id = statsDb.insert("app_version", null, appVersionValues(item));

			if (id > -1) {
				item.setId((int) id);
				if (!inTransaction) {
					statsDb.setTransactionSuccessful();
				}
			} else {
				success = false;
			}
		}

		if (!inTransaction) {
			statsDb.endTransaction();
		}

		return success;
	}

	@Override
	public void beginTransaction() {
		// These three methods let a caller group several writes. While that transaction is open,
		// insertInstall, updateInstall, createPlanConfig, insertAppVersion and findKeys see
		// inTransaction and neither begin nor end their own, so the caller pairs beginTransaction
		// with endTransaction and calls setTransactionSuccessful in between when all writes
		// succeeded.
		getDatabase().openWritableStore().beginTransaction();
	}

	@Override
	public void endTransaction() {
		getDatabase().openWritableStore().endTransaction();
	}

	@Override
	public void setTransactionSuccessful() {
		getDatabase().openWritableStore().setTransactionSuccessful();
	}

	private AppVersion fetchAppVersion(final int id) {
		AppVersion version = null;
		Cursor cursor = null;

		// Ids of 0 or below return null without running a query.
		if (id > 0) {

			try {
				List<String> columns = appVersionQueryColumns();
				String where = "app_version." + "id" + " = ?";
				// Loads the version with its app by id, limit 1, through the inner join of
				// appVersionTable.
				cursor = getDatabase().openReadableStore().query(appVersionTable(), columns.toArray(new String[columns.size()]), where, new String[] { String.valueOf(id) }, null, null, null, "1");

				if (cursor.moveToFirst()) {
					version = cursorToAppVersion(cursor);

				}
			} catch (Exception e) {

				TbirdLogger.logDebug(LOG_TAG, "fetchAppVersion()" + e.getMessage());

			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return version;
	}

	@Override
	public List<AppVersion> findVersionsAll() {
		List<AppVersion> versions = new ArrayList<AppVersion>();
		Cursor cursor = null;
		AppVersion version;
		try {

			List<String> columns = appVersionQueryColumns();
			// With a single MIN aggregate, SQLite fills the non-grouped columns from the row
			// holding the smallest id in each group. Each distinct combination of version string,
			// app, locale, market type and installer therefore yields its oldest row.
			columns.add("MIN(app_version.id)");

			cursor = getDatabase().openReadableStore().query(appVersionTable(), columns.toArray(new String[columns.size()]), null, null,
					QueryHelper.groupBy("app_version", new String[] { "version_string", "app_id", "locale", "market_type", "installer_package" }), null, null);

			if (cursor.moveToFirst()) {
				do {
					version = cursorToAppVersion(cursor);
					versions.add(version);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {

			TbirdLogger.logDebug(LOG_TAG, "fetchAllDistinctAppVersions()" + e.getMessage());

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return versions;
	}

	@Override
	public List<AppVersion> findAppVersions(long start, long end, Cancellable cancellable) throws SdkException {
		List<AppVersion> versions = new ArrayList<AppVersion>();
		Cursor cursor = null;
		AppVersion version;

		try {
			// Start is inclusive and end exclusive. Besides versions used in that range, every
			// version referenced by any installation event is included, whatever that event's
			// time.
			String selectAvIds = "SELECT DISTINCT app_version_id FROM usage WHERE timestamp >= " + start + " AND timestamp < " + end;

			String avIdsFilter = "app_version.id IN (" + selectAvIds + ") OR app_version.id IN (SELECT DISTINCT app_version_id FROM app_installation_event)";
			List<String> columns = appVersionQueryColumns();
			cursor = getDatabase().openReadableStore().query(appVersionTable(), columns.toArray(new String[columns.size()]), avIdsFilter, null, null, null, null);

			if (cursor.moveToFirst()) {
				do {
					if (cancellable != null && cancellable.isCancelled()) {
						throw new SdkException("Engine is cancelled - Stop fetching app versions");
					}

					version = cursorToAppVersion(cursor);
					versions.add(version);
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {

			TbirdLogger.logError(LOG_TAG, TbirdLogger.format("<--> fetchAllAppVersions(error [%s])", e.getMessage()));

			// On any failure the partly filled list is dropped, so the caller gets every matching
			// version, an empty list, or the SdkException.
			versions = new ArrayList<AppVersion>();

			/*
			 * Rethrow SDK Exceptions back to the caller.
			 */
			if (e instanceof SdkException) {
				throw e;
			}

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return versions;
	}

	private String latestAppVersionsQuery(long timestamp) {

		// For each app, the innermost select takes the version_string of its most recent
		// installation event before timestamp; the grouped select then picks the smallest
		// app_version id with that string, and the outer joins load that version and its app.
		// Example: events pointing to versions 1.0 and then 2.0 give the lowest id among the app's
		// 2.0 rows. Apps with no event before timestamp get no row.
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		sql.append(StringUtils.join(appVersionQueryColumns(), ", "));
		sql.append(" FROM app_version ");

		sql.append("JOIN ");
		sql.append("(SELECT av.app_id AS app_version_app_id, MIN(av.id) AS app_version_id ");
		sql.append("FROM app_version av ");
		sql.append("WHERE av.version_string = ");
		sql.append("(SELECT av2.version_string ");
		sql.append("FROM app_version av2, app_installation_event e ");
		sql.append("WHERE av2.app_id = av.app_id ");
		sql.append("AND e.app_version_id = av2.id ");
		sql.append("AND e.timestamp < ").append(String.valueOf(timestamp)).append(" ");
		sql.append("ORDER BY timestamp DESC LIMIT 1) ");
		sql.append("GROUP BY 1) latest_app_versions ON app_version.id = latest_app_versions.app_version_id ");
		sql.append("JOIN app ON app_version.app_id = app.id");

		return sql.toString();
	}

	@Override
	public List<AppVersion> findVersionsList() {
		List<AppVersion> versions = new ArrayList<AppVersion>();
		// The current time is the cutoff, so every installation event recorded so far counts.
		long timestamp = System.currentTimeMillis();
		Cursor cursor = null;
		AppVersion version;
		try {
			String sql = latestAppVersionsQuery(timestamp);
			cursor = getDatabase().openReadableStore().rawQuery(sql, null);

			if (cursor.moveToFirst()) {
				do {
					version = cursorToAppVersion(cursor);
					versions.add(version);
				} while (cursor.moveToNext());
			}

			TbirdLogger.logDebug(LOG_TAG, TbirdLogger.format("<--> fetchLatestVersionsForAllApps(%d)", timestamp, versions.size()));

		} catch (Exception e) {

			TbirdLogger.logError(LOG_TAG, TbirdLogger.format("<--> fetchLatestVersionsForAllApps(error [%s])", e.getMessage()));

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return versions;
	}

	@Override
	public AppVersion findAppVersion(String packageName) {

		AppVersion latest = null;
		Cursor cursor = null;
		try {
			// Only versions stored under the device's current default locale string, such as
			// en_US, match; a version recorded under another locale is not found.
			String sql = "SELECT av.id AS app_version_id FROM app_version AS av "
					+ "JOIN app ON av.app_id = app.id " + "WHERE app.package_name = ? "
					+ "AND locale = ?";

			cursor = getDatabase().openReadableStore().rawQuery(sql, new String[] { packageName, Locale.getDefault().toString() });

			// The query has no ORDER BY, so moveToLast takes whichever row SQLite returns last;
			// that id is then reloaded in full, with its app, through fetchAppVersion.
			if (cursor.moveToLast()) {
				latest = fetchAppVersion(cursor.getInt(cursor.getColumnIndex("app_version_id")));
			}
		} catch (Exception e) {
			TbirdLogger.logError(LOG_TAG, TbirdLogger.format("<--> fetchLatestAppVersionForPackageName(error [%s])", e.getMessage()));
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return latest;
	}

	// -------------------
	// Entity : WifiNetwork
	//

	private List<String> wifiNetworkColumns() {
		List<String> columns = new ArrayList<String>();
		QueryHelper.addColumns(columns, "wifi_network", getDatabase().getWifiNetworkTable().getColumnNames());
		return columns;
	}

	private String wifiNetworkTable() {
		return "wifi_network";
	}

	private WifiNetwork cursorToWifiNetwork(Cursor cursor) {
		WifiNetwork items = new WifiNetwork();
		getDatabase().getWifiNetworkTable().fromCursorWithPrefix(items, cursor, true);

		return items;
	}

	private ContentValues wifiNetworkValues(final WifiNetwork item) {
		ContentValues values = getDatabase().getWifiNetworkTable().toContentValues(item);

		return values;
	}

	/**
	 * Inserts an WifiNetwork in the database.
	 * 
	 * @param item
	 *            the WifiNetwork to insert
	 * @return true if the row was inserted
	 */
	@Override
	public boolean insertItem(final WifiNetwork item) {
		final SqlDatabase statsDb = getDatabase().openWritableStore();

		// On success the new id is copied into the item, which usageValues later writes as the
		// usage row's wifi_network_id.
		final long id = statsDb.insert("wifi_network", null, wifiNetworkValues(item));

		if (id > -1) {
			item.setId((int) id);
			return true;
		}

		return false;
	}

	/**
	 * Updates a WifiNetwork in the database.
	 * 
	 * @param item
	 *            the WifiNetwork to update
	 */
	@Override
	public boolean updateItem(final WifiNetwork item) {
		final SqlDatabase statsDb = getDatabase().openWritableStore();
		// Updates by id; zero affected rows still returns true.
		final long result = statsDb.update("wifi_network", wifiNetworkValues(item), "id = ?", new String[] { String.valueOf(item.getId()) });

		return result >= 0;
	}

	@Override
	public WifiNetwork findItem(String ssid) {

		WifiNetwork match = null;
		Cursor cursor = null;

		try {
			List<String> columns = wifiNetworkColumns();
			// The SSID must match exactly; null comes back when no row has it or the query fails.
			String where = "ssid = ?";

			// order by 'is_public' DESC so that a public network is preferred among matching SSIDs
			cursor = getDatabase().openReadableStore().query(wifiNetworkTable(), columns.toArray(new String[columns.size()]), where, new String[] { ssid }, null, null, "is_public DESC",
					"1");

			if (cursor.moveToFirst()) {
				match = cursorToWifiNetwork(cursor);
			}
		} catch (Exception e) {
			TbirdLogger.logDebug(LOG_TAG, "fetchWifiNetworkBySsid()" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return match;
	}

	@Override
	public WifiNetwork findItemByKey(String bssid, String ssid) {

		WifiNetwork match = null;
		Cursor cursor = null;

		SqlDatabase statsDb = getDatabase().openReadableStore();
		// The reads run in a transaction on the readable store unless the caller already has one
		// open; the finally block ends it only when it began here.
		boolean inTransaction = statsDb.inTransaction();

		if (!inTransaction) {
			statsDb.beginTransaction();
		}

		try {
			List<String> columns = wifiNetworkColumns();

			if (StringUtils.isEmpty(ssid)) {
				// When StringUtils.isEmpty(ssid) holds, the union ranks this BSSID's rows: group 0
				// holds rows with a non-empty SSID, group 1 rows with an empty one, each newest id
				// first. Example: ids 4 (named) and 9 (unnamed) give 4, because group 0 sorts
				// first; with only unnamed rows 9 and 12, the result is 12.
				cursor = statsDb.rawQuery(
						"SELECT id, 0 AS grp FROM wifi_network WHERE bssid = ? AND ssid <> '' UNION ALL SELECT id, 1 AS grp FROM wifi_network WHERE bssid = ? AND ssid = '' ORDER BY grp, id DESC",
						new String[] { bssid, bssid });

				int id = 0;
				if (cursor.moveToFirst()) {
					id = cursor.getInt(cursor.getColumnIndex("id"));
				}
				// The id cursor is closed before the variable is reused for the second query; the
				// finally block closes only the cursor held last.
				cursor.close();

				// No matching row leaves id at 0, so no second query runs and match stays null.
				if (id > 0) {
					String where = "id = ?";

					cursor = statsDb.query(wifiNetworkTable(), columns.toArray(new String[columns.size()]), where, new String[] { String.valueOf(id) }, null, null, null, "1");

					if (cursor.moveToFirst()) {
						match = cursorToWifiNetwork(cursor);
					}
				}
			} else {
				// With a non-empty SSID, both BSSID and SSID must match exactly, and only the
				// first such row is read.
				cursor = statsDb.query(wifiNetworkTable(), columns.toArray(new String[columns.size()]), "bssid = ? AND ssid = ?", new String[] { bssid,
						ssid }, null, null, null, "1");

				if (cursor.moveToFirst()) {
					match = cursorToWifiNetwork(cursor);

					if (!inTransaction) {
						statsDb.setTransactionSuccessful();
					}
				}
			}
		} catch (Exception e) {
			TbirdLogger.logDebug(LOG_TAG, "fetchWifiNetworkByBssidAndSsid()" + e.getMessage());
		} finally {

			if (cursor != null) {
				cursor.close();
			}

			if (!inTransaction) {
				statsDb.endTransaction();
			}
		}

		return match;
	}

	@Override
	public List<WifiNetwork> findItemsInRange(long start, long end, Cancellable cancellable) throws SdkException {
		List<WifiNetwork> networks = new ArrayList<WifiNetwork>();

		Cursor cursor = null;
		try {
			// Start inclusive, end exclusive; each network referenced by any usage in the range is
			// listed once.
			String selectWnIds = "SELECT DISTINCT wifi_network_id FROM usage WHERE timestamp >= " + start + " AND timestamp < " + end;

			String wnIdFilter = "id IN (" + selectWnIds + ")";
			List<String> wnColumns = wifiNetworkColumns();
			cursor = getDatabase().openReadableStore().query(wifiNetworkTable(), wnColumns.toArray(new String[wnColumns.size()]), wnIdFilter, null, null, null, null);

			if (cursor.moveToFirst()) {
				do {
					if (cancellable != null && cancellable.isCancelled()) {
						throw new SdkException("Engine is cancelled - Stop fetching Wi-Fi networks");
					}

					networks.add(cursorToWifiNetwork(cursor));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			TbirdLogger.logDebug(LOG_TAG, "fetchAllWifiNetworksForReporting()" + e.getMessage());

			/*
			 * Rethrow SDK Exceptions back to the caller.
			 */
			if (e instanceof SdkException) {
				throw e;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return networks;
	}

	// -------------------
	// Entity : Usage
	//

	private String usageTable() {
		// Joins each usage row to its app version, that version's app and its screen session, so a
		// single row carries everything findEvents nests into a Usage.
		return "usage " + QueryHelper.leftJoin("usage", "app_version_id", "app_version", "id")
				+ " " + QueryHelper.innerJoin("app_version", "app_id", "app", "id") + " "
				+ QueryHelper.leftJoin("usage", "screen_session_id", "screen_session", "id");
	}

	private List<String> usageColumns() {
		List<String> columns = new ArrayList<String>();
		// Four column groups share one row; cursorToUsage, cursorToAppVersion and
		// cursorToScreenSession each read their own prefix from it.
		QueryHelper.addColumns(columns, "usage", getDatabase().getUsageTable().getColumnNames());
		QueryHelper.addColumns(columns, "app_version", getDatabase().getAppVersionTable().getColumnNames());
		QueryHelper.addColumns(columns, "app", getDatabase().getAppTable().getColumnNames());
		QueryHelper.addColumns(columns, "screen_session", getDatabase().getScreenSessionTable().getColumnNames());

		return columns;
	}

	private Usage cursorToUsage(Cursor cursor) {
		Usage usage = new Usage();
		getDatabase().getUsageTable().fromCursorWithPrefix(usage, cursor, true);
		// The timestamp is read as epoch milliseconds and the radio technology as its type number,
		// matching how usageValues writes them.
		usage.setTimestamp(new Date(cursor.getLong(cursor.getColumnIndex("usage_" + "timestamp"))));
		usage.setRadioAccessTechnology(NetworkType.fromType(cursor.getInt(cursor.getColumnIndex("usage_" + "radio_access_technology"))));
		// The category is looked up by ordinal, so reordering UsageCategory changes what stored
		// rows mean, and a stored value past the last constant throws
		// ArrayIndexOutOfBoundsException.
		usage.setUsageCategory(UsageCategory.values()[cursor.getInt(cursor.getColumnIndex("usage_" + "usage_category"))]);

		return usage;
	}

	private ContentValues usageValues(final Usage usage) {
		ContentValues values = getDatabase().getUsageTable().toContentValues(usage);
		// Each link is put only when its object is set, using that object's id at the time of the
		// call, so linked entities must be saved first; no value is put here for links that are
		// not set.
		if (usage.getAppVersion() != null) {
			values.put("app_version_id", usage.getAppVersion().getId());
		}
		if (usage.getWifiNetwork() != null) {
			values.put("wifi_network_id", usage.getWifiNetwork().getId());
		}
		if (usage.getMobileNetwork() != null) {
			values.put("mobile_network_id", usage.getMobileNetwork().getId());
		}
		if (usage.getScreenSession() != null) {
			values.put("screen_session_id", usage.getScreenSession().getId());
		}

		if (usage.getPlanConfig() != null) {
			values.put("plan_config_id", usage.getPlanConfig().getId());
		}

		// getTimestamp, getRadioAccessTechnology and getUsageCategory are dereferenced without a
		// check, so each must be non-null. The category is stored as its ordinal.
		values.put("timestamp", usage.getTimestamp().getTime());
		values.put("radio_access_technology", usage.getRadioAccessTechnology().getType());
		values.put("usage_category", usage.getUsageCategory().ordinal());
		values.put("flags", usage.getFlags());
		values.put("backfill_period", usage.getBackfillPeriod());

		return values;
	}

	@Override
	public boolean saveRecord(final Usage item) {
		TbirdLogger.logVerbose(LOG_TAG, "--> createUsage()");

		final SqlDatabase statsDb = getDatabase().openWritableStore();
		final long id = statsDb.insert("usage", null, usageValues(item));
		boolean result = false;
		if (id > -1) {
			item.setId((int) id);
			result = true;
		}

		TbirdLogger.logVerbose(LOG_TAG, TbirdLogger.format("<-- createUsage(Created: %b)", result));
		return result;
	}

	/**
	 * Updates a Usage in the database.
	 * 
	 * @param item
	 *            the Usage to update
	 * @return true if the update succeeded
	 */
	@Override
	public boolean updateRecord(final Usage item) {
		TbirdLogger.logVerbose(LOG_TAG, "--> updateUsage()");

		final SqlDatabase statsDb = getDatabase().openWritableStore();
		final long result = statsDb.update("usage", usageValues(item), "id = ?", new String[] { String.valueOf(item.getId()) });
		boolean updated = result >= 0;

		TbirdLogger.logVerbose(LOG_TAG, TbirdLogger.format("<-- updateUsage(Created: %b)", updated));
		return updated;
	}

	@Override
	public List<Usage> findEvents(long start, long end, List<PlanConfig> planConfigs, UsageCategory usageCategory, boolean isRoaming, Cancellable cancellable) throws SdkException {

		List<Usage> aggregates = new ArrayList<Usage>();
		Cursor cursor = null;
		try {
			// The plans come from the caller, while the networks are loaded for the same range and
			// keyed by id, so each row's links are resolved from these maps instead of by further
			// queries.
			SparseArray<PlanConfig> planConfigsById = new SparseArray<PlanConfig>(planConfigs.size());
			SparseArray<WifiNetwork> wifiNetworksById = new SparseArray<WifiNetwork>();
			SparseArray<MobileNetwork> mobileNetworksById = new SparseArray<MobileNetwork>();

			for (PlanConfig planConfig : planConfigs) {
				planConfigsById.put(planConfig.getId(), planConfig);
			}

			// findItemsInRange can itself throw SdkException on cancellation; it passes through
			// the handler below to the caller.
			List<WifiNetwork> wifiNetworks = findItemsInRange(start, end, cancellable);
			for (WifiNetwork wifiNetwork : wifiNetworks) {
				wifiNetworksById.put(wifiNetwork.getId(), wifiNetwork);
			}

			List<MobileNetwork> mobileNetworks = fetchMobileNetworksForReporting(start, end);
			for (MobileNetwork mobileNetwork : mobileNetworks) {
				mobileNetworksById.put(mobileNetwork.getId(), mobileNetwork);
			}

			List<String> usageQueryColumns = usageColumns();
			List<String> whereArgs = new ArrayList<String>();
			String where = "usage." + "usage_category" + " = ?";
			whereArgs.add(String.valueOf(usageCategory.ordinal()));

			// For the one category singled out here, a row counts by its end, timestamp plus
			// ingress_usage, and rows without a positive ingress_usage are dropped; every other
			// category filters on timestamp alone. Example: timestamp 1000 with ingress_usage 500
			// falls in a range starting at 1200, since 1500 is at least 1200.
			if (usageCategory == UsageCategory.FaceTime) {
				where += " AND usage.ingress_usage > 0 AND usage.timestamp + usage.ingress_usage >= " + start + " AND usage.timestamp + usage.ingress_usage < " + end;
			} else {
				where += " AND usage.timestamp >= " + start + " AND usage.timestamp < " + end;
			}

			where += " AND " + buildRoamingFilter("usage." + "plan_config_id", planConfigs, isRoaming);

			// Only the category is bound as an argument; the range bounds and plan ids are written
			// into the SQL text. Rows come back newest first.
			cursor = getDatabase().openReadableStore().query(usageTable(), usageQueryColumns.toArray(new String[usageQueryColumns.size()]), where,
					whereArgs.toArray(new String[whereArgs.size()]), null, null, "usage." + "timestamp" + " DESC");

			if (cursor.moveToFirst()) {

				// The indexes are looked up once, after the first move, and reused for every row.
				int planConfigIdIndex = cursor.getColumnIndex("usage_" + "plan_config_id");
				int wifiNetworkIdIndex = cursor.getColumnIndex("usage_" + "wifi_network_id");
				int mobileNetworkIdIndex = cursor.getColumnIndex("usage_" + "mobile_network_id");
				int appVersionIdIndex = cursor.getColumnIndex("usage_" + "app_version_id");
				int screenSessionIdIndex = cursor.getColumnIndex("usage_" + "screen_session_id");

				do {
					if (cancellable != null && cancellable.isCancelled()) {
						throw new SdkException("Engine is cancelled - Stop fetching raw usage");
					}

					Usage usage = cursorToUsage(cursor);

					if (!cursor.isNull(appVersionIdIndex)) {
						AppVersion appVersion = cursorToAppVersion(cursor);
						usage.setAppVersion(appVersion);
					}

					if (!cursor.isNull(screenSessionIdIndex)) {
						usage.setScreenSession(cursorToScreenSession(cursor));
					}

					// A plan id that is not among the caller's plans leaves the usage with a null
					// plan.
					PlanConfig planConfig = planConfigsById.get(cursor.getInt(planConfigIdIndex));
					usage.setPlanConfig(planConfig);

					// A null column, or a network id missing from the maps loaded above, leaves
					// the usage without that network.
					WifiNetwork wn = cursor.isNull(wifiNetworkIdIndex) ? null : wifiNetworksById.get(cursor.getInt(wifiNetworkIdIndex));
					usage.setWifiNetwork(wn);

					MobileNetwork mn = cursor.isNull(mobileNetworkIdIndex) ? null : mobileNetworksById.get(cursor.getInt(mobileNetworkIdIndex));
					usage.setMobileNetwork(mn);

					aggregates.add(usage);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {

			TbirdLogger.logError(LOG_TAG, TbirdLogger.format("<--> fetchRawUsage(error [%s])", e.getMessage()));

			// Any failure empties the list, so callers never receive part of the result; only
			// SdkException is rethrown.
			aggregates.clear();

			/*
			 * Rethrow SDK Exceptions back to the caller.
			 */
			if (e instanceof SdkException) {
				throw e;
			}

			e.printStackTrace();

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return aggregates;
	}

	private String buildDataUsageQuery(long timestampLower, long timestampUpper) {

		// Sums ingress and egress per group of timestamp, plan, mobile network, Wi-Fi network,
		// radio technology, public flag and app version, keeping only Data rows in
		// [timestampLower, timestampUpper) with some traffic. Null Wi-Fi ids and radio
		// technologies are folded to 0 so those rows group together.
		StringBuilder sb = new StringBuilder("SELECT ");
		sb.append("u.timestamp AS usage_timestamp, ");
		sb.append("u.plan_config_id AS usage_plan_config_id, ");
		sb.append("u.mobile_network_id AS usage_mobile_network_id, ");
		sb.append("u.app_version_id AS usage_app_version_id, ");
		sb.append("u.usage_category AS usage_usage_category, ");
		sb.append("u.flags AS usage_flags, ");
		sb.append("COALESCE(u.wifi_network_id, 0) AS usage_wifi_network_id, ");
		sb.append("COALESCE(u.radio_access_technology, 0) AS usage_radio_access_technology, ");
		sb.append("SUM(u.ingress_usage) AS usage_ingress_usage, ");
		sb.append("SUM(u.egress_usage) AS usage_egress_usage, ");
		sb.append("MAX(u.time_zone_offset) AS usage_time_zone_offset, ");
		// pub comes from the network only under a Wifi plan. Example: a row under a Mobile plan on
		// a public Wi-Fi network gets 0, and so does a row under a Wifi plan with no Wi-Fi row
		// joined.
		sb.append("CASE WHEN pc.plan_mode_type = 'Wifi' THEN COALESCE(wn.is_public, 0) ELSE 0 END AS pub, ");
		sb.append("a.id AS app_id, ");
		sb.append("mn.mcc AS mobile_network_mcc, ");
		sb.append("mn.mnc AS mobile_network_mnc, ");
		// The millisecond timestamp is divided by 1000 and formatted as UTC text, which
		// findRecordsForPeriod passes to setFormattedDate.
		sb.append("strftime('%Y-%m-%d %H:%M:%f', u.timestamp/1000, 'unixepoch') AS usage_formatted_timestamp ");
		sb.append("FROM usage AS u ");
		// An inner join on plan_config, so usage without a matching plan row is not reported.
		sb.append("INNER JOIN plan_config AS pc ON u.plan_config_id=pc.id ");
		sb.append("LEFT JOIN wifi_network AS wn ON u.wifi_network_id=wn.id ");
		sb.append("LEFT JOIN app_version AS av ON u.app_version_id=av.id ");
		sb.append("LEFT JOIN app AS a ON a.id=av.app_id ");
		sb.append("LEFT JOIN mobile_network AS mn ON mn.id=u.mobile_network_id");
		sb.append(" WHERE u.usage_category=").append(UsageCategory.Data.ordinal());
		sb.append(" AND u.timestamp >= ").append(timestampLower);
		sb.append(" AND u.timestamp < ").append(timestampUpper);
		sb.append(" AND (u.ingress_usage > 0 OR u.egress_usage > 0)");
		sb.append(" GROUP BY ");

		sb.append("  u.timestamp,");
		sb.append(" u.plan_config_id,");
		sb.append(" u.mobile_network_id,");
		sb.append(" usage_wifi_network_id,");
		sb.append(" usage_radio_access_technology,");
		sb.append(" pub,");
		sb.append(" u.app_version_id");

		sb.append(" ORDER BY u.timestamp");

		return sb.toString();
	}

	@Override
	public List<Usage> findRecordsForPeriod(final long timestampLower, final long timestampUpper, final Cancellable cancellable) throws SdkException {
		List<Usage> aggregates = new ArrayList<Usage>();
		// now only feeds the elapsed time written to the debug log at the end.
		long now = System.currentTimeMillis();
		Cursor cursor = null;
		try {
			SparseArray<PlanConfig> planConfigsById = new SparseArray<PlanConfig>();
			SparseArray<MobileNetwork> mobileNetworksById = new SparseArray<MobileNetwork>();
			SparseArray<AppVersion> appVersionsById = new SparseArray<AppVersion>();

			String rawQuery = buildDataUsageQuery(timestampLower, timestampUpper);
			cursor = getDatabase().openReadableStore().rawQuery(rawQuery, null);

			if (cursor.moveToFirst()) {

				int planCongfigIdIndex = cursor.getColumnIndex("usage_plan_config_id");
				int appIdIndex = cursor.getColumnIndex("app_id");
				int appVersionIdIndex = cursor.getColumnIndex("usage_app_version_id");
				int mobileNetworkIdIndex = cursor.getColumnIndex("usage_mobile_network_id");
				int mobileNetworkMccIndex = cursor.getColumnIndex("mobile_network_mcc");
				int mobileNetworkMncIndex = cursor.getColumnIndex("mobile_network_mnc");
				int wifiNetworkIdIndex = cursor.getColumnIndex("usage_wifi_network_id");
				int formattedTimestampIndex = cursor.getColumnIndex("usage_formatted_timestamp");
				int pubIndex = cursor.getColumnIndex("pub");

				do {
					if (cancellable != null && cancellable.isCancelled()) {
						throw new SdkException("Engine is cancelled - Stop fetching data usage");
					}

					Usage usage = cursorToUsage(cursor);

					// A Wi-Fi network object is always attached, holding only the id (0 when the
					// row had none, through COALESCE) and the public flag worked out by the query.
					WifiNetwork wn = new WifiNetwork();
					wn.setId(cursor.getInt(wifiNetworkIdIndex));
					wn.setPublic(cursor.getInt(pubIndex) > 0);
					usage.setWifiNetwork(wn);

					if (!cursor.isNull(appVersionIdIndex)) {
						int appVersionId = cursor.getInt(appVersionIdIndex);
						AppVersion appVersion = appVersionsById.get(appVersionId);

						// Versions are created once per id and shared by every usage row that
						// refers to them.
						if (appVersion == null) {
							// only the version id and the app id are needed
							appVersion = new AppVersion();
							appVersion.setId(appVersionId);

							App app = new App();
							app.setId(cursor.getInt(appIdIndex));
							appVersion.setApp(app);

							appVersionsById.append(appVersionId, appVersion);
						}

						usage.setAppVersion(appVersionsById.get(appVersionId));
					}

					if (!cursor.isNull(planCongfigIdIndex)) {
						int planConfigId = cursor.getInt(planCongfigIdIndex);
						// Each distinct plan id costs one fetchPlanConfig query. A null result is
						// stored too, but get then returns null again, so that id is fetched again
						// on later rows.
						if (planConfigsById.get(planConfigId) == null) {
							planConfigsById.append(planConfigId, fetchPlanConfig(planConfigId));
						}

						usage.setPlanConfig(planConfigsById.get(planConfigId));
					}

					if (!cursor.isNull(formattedTimestampIndex)) {
						usage.setFormattedDate(cursor.getString(formattedTimestampIndex));
					}

					MobileNetwork mn = null;
					// Rows without an app version get a placeholder network with id -1 and mcc and
					// mnc "-1", whatever mobile_network_id they hold.
					if (cursor.isNull(appVersionIdIndex)) {
						mn = new MobileNetwork();
						mn.setId(-1);
						mn.setMcc("-1");
						mn.setMnc("-1");

					} else if (!cursor.isNull(mobileNetworkIdIndex)) {
						int mobileNetworkId = cursor.getInt(mobileNetworkIdIndex);
						mn = mobileNetworksById.get(mobileNetworkId);

						// Ids of 0 or below cache null, so those rows get no network; positive ids
						// build a network from the joined mcc and mnc, shared by later rows with
						// the same id.
						if (mn == null) {

							if (mobileNetworkId > 0) {
								mn = new MobileNetwork();
								mn.setId(mobileNetworkId);
								mn.setMcc(cursor.getString(mobileNetworkMccIndex));
								mn.setMnc(cursor.getString(mobileNetworkMncIndex));
							}

							mobileNetworksById.append(mobileNetworkId, mn);
						}

						mn = mobileNetworksById.get(mobileNetworkId);
					}

					usage.setMobileNetwork(mn);
					// The category is set to Data after cursorToUsage, matching the query's
					// category filter.
					usage.setUsageCategory(UsageCategory.Data);
					aggregates.add(usage);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {

			TbirdLogger.logError(LOG_TAG, TbirdLogger.format("<-> fetchDataUsageForReporting(error [%s])", e.getMessage()));

			// Failures replace the list with an empty one, so the log line below reports 0
			// results.
			aggregates = new ArrayList<Usage>();

			/*
			 * Rethrow SDK Exceptions back to the caller.
			 */
			if (e instanceof SdkException) {
				throw e;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		long millis = System.currentTimeMillis() - now;
		TbirdLogger.logDebug(LOG_TAG, "<-> fetchDataUsageForReporting(results: " + aggregates.size() + " in: " + millis + "ms)");

		return aggregates;
	}

	// -------------------
	// Entity : AggregateDaysRun
	//

	@Override
	public List<Usage> findRecordsInRange(long timestampLower, long timestampUpper, Cancellable cancellable) throws SdkException {

		// Each row of buildDomesticPlanQuery becomes a Usage stamped with the start of a local
		// day, the app version used that day and the subscriber's domestic Mobile plan, along with
		// the row's flags and backfill period.
		List<Usage> aggregates = new ArrayList<Usage>();
		Cursor cursor = null;
		try {
			TbirdLogger.logDebug(LOG_TAG, TbirdLogger.format("<-> fetchAppDaysRunningForReporting(start [%d], end [%d]", timestampLower, timestampUpper));

			/* We need to adjust start and end times to day boundaries. */
			long clampedStart = TimeUtils.clampToDay(timestampLower);
			// Both bounds are clamped through TimeUtils.clampToDay before querying, so the query
			// range starts and ends on the day boundaries that method produces.
			long clampedEnd = TimeUtils.clampToDay(timestampUpper);

			TbirdLogger.logDebug(LOG_TAG, TbirdLogger.format("--- clampedStart [%d], clampedEnd [%d]", clampedStart, clampedEnd));

			SparseArray<PlanConfig> planConfigsById = new SparseArray<PlanConfig>();
			SparseArray<AppVersion> appVersionsById = new SparseArray<AppVersion>();

			// The offset is taken once, at clampedStart, and used for every row, so all days in
			// the range are grouped by that one offset.
			long millisInTimezone = 1000L * TimeUtils.getTimeZoneOffsetSeconds(clampedStart);
			String sql = buildDomesticPlanQuery(clampedStart, clampedEnd, millisInTimezone);
			cursor = getDatabase().openReadableStore().rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				int clampedTimestampIndex = cursor.getColumnIndex("clamped_timestamp");
				int timeZoneOffsetIndex = cursor.getColumnIndex("time_zone_offset");
				int domesticPlanColumnIndex = cursor.getColumnIndex("domestic_plan_id");
				int versionIdIndex = cursor.getColumnIndex("app_version_id");
				int appIdIndex = cursor.getColumnIndex("app_id");
				int flagsColumnIndex = cursor.getColumnIndex("flags");
				int backfillPeriodIndex = cursor.getColumnIndex("backfill_period");

				do {
					if (cancellable != null && cancellable.isCancelled()) {
						throw new SdkException("Engine is cancelled - Stop fetching app days running");
					}

					Usage aggregateDaysRun = new Usage();
					aggregateDaysRun.setTimestamp(new Date(cursor.getLong(clampedTimestampIndex)));
					aggregateDaysRun.setTimeZoneOffset(cursor.getInt(timeZoneOffsetIndex));
					aggregateDaysRun.setUsageCategory(UsageCategory.Data);

					// Versions are created once per id with only their id and app id, then shared
					// across rows.
					if (!cursor.isNull(versionIdIndex)) {
						int versionId = cursor.getInt(versionIdIndex);
						AppVersion version = appVersionsById.get(versionId);

						if (version == null) {
							version = new AppVersion();
							version.setId(versionId);

							App app = new App();
							app.setId(cursor.getInt(appIdIndex));
							version.setApp(app);

							appVersionsById.append(versionId, version);
						}

						AppVersion appVersion = appVersionsById.get(versionId);
						aggregateDaysRun.setAppVersion(appVersion);
					}

					// The plan comes from the query's domestic plan subselect; when the subscriber
					// has no non roaming Mobile plan the column is null and the usage keeps no
					// plan.
					if (!cursor.isNull(domesticPlanColumnIndex)) {

						int planId = cursor.getInt(domesticPlanColumnIndex);
						if (planConfigsById.get(planId) == null) {
							planConfigsById.append(planId, fetchPlanConfig(planId));
						}

						PlanConfig planConfig = planConfigsById.get(planId);
						aggregateDaysRun.setPlanConfig(planConfig);
					}

					aggregateDaysRun.setFlags(cursor.getLong(flagsColumnIndex));
					aggregateDaysRun.setBackfillPeriod(cursor.getInt(backfillPeriodIndex));

					aggregates.add(aggregateDaysRun);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {

			TbirdLogger.logError(LOG_TAG, TbirdLogger.format("<--> fetchAppDaysRunningForReporting(error [%s])", e.getMessage()));

			aggregates = new ArrayList<Usage>();

			/*
			 * Rethrow SDK Exceptions back to the caller.
			 */
			if (e instanceof SdkException) {
				throw e;
			}

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return aggregates;
	}

	// -------------------
	// Entity : AppInstallationEvent
	//

	@Override
	public int getInstallationEventCount() {
		// COUNT(*) always returns one row, so the 0 default stays only if the cursor reports none.
		// There is no catch here, so a failing query reaches the caller.
		int versionNumber = 0;
		SqlDatabase db = getDatabase().openReadableStore();
		String query = "SELECT COUNT(*) FROM app_installation_event";
		Cursor cursor = db.rawQuery(query, null);
		try {
			if (cursor.moveToFirst()) {
				versionNumber = cursor.getInt(0);
			}
		} finally {
			cursor.close();
		}

		return versionNumber;
	}

	private AppInstallationEvent cursorToInstallationEventSimple(Cursor cursor) {
		AppInstallationEvent event = new AppInstallationEvent();
		getDatabase().getAppInstallationEventTable().fromCursorWithPrefix(event, cursor, true);

		int indexAppVersionId = cursor.getColumnIndex("app_installation_event_" + "app_version_id");
		int indexPlanConfigId = cursor.getColumnIndex("app_installation_event_" + "plan_config_id");
		int indexEventType = cursor.getColumnIndex("app_installation_event_" + "event_type");
		int indexTimestamp = cursor.getColumnIndex("app_installation_event_" + "timestamp");

		// The nested version needs the app_version_ and app_ aliased columns in the same row,
		// which findUsageBefore and findUsages both select.
		if (!cursor.isNull(indexAppVersionId)) {
			event.setAppVersion(cursorToAppVersion(cursor));
		}

		// getColumnIndex gives -1 when the query did not select the column, as in findUsages, and
		// the plan lookup is then skipped; when the column is present, each row costs one
		// fetchPlanConfig query.
		if (indexPlanConfigId > 0) {
			if (!cursor.isNull(indexPlanConfigId)) {
				int planConfigId = cursor.getInt(indexPlanConfigId);
				event.setPlanConfig(fetchPlanConfig(planConfigId));
			}
		}

		if (!cursor.isNull(indexEventType)) {
			event.setEventType(cursor.getInt(indexEventType));
		}

		if (!cursor.isNull(indexTimestamp)) {
			event.setTimestamp(new Date(cursor.getLong(indexTimestamp)));
		}

		return event;
	}

	private AppInstallationEvent cursorToInstallationEvent(Cursor cursor, SparseArray<PlanConfig> planConfigsById, SparseArray<AppVersion> appVersionsById) {
		// Unlike cursorToInstallationEventSimple, it builds lightweight links: versions carry only
		// an id and an App with id and package name, and plans carry only their id. Both are
		// shared through the caller's maps, so each id is built once per query.
		AppInstallationEvent event = new AppInstallationEvent();
		getDatabase().getAppInstallationEventTable().fromCursorWithPrefix(event, cursor, true);

		int indexAppVersionId = cursor.getColumnIndex("app_installation_event_" + "app_version_id");
		int indexPlanConfigId = cursor.getColumnIndex("app_installation_event_" + "plan_config_id");
		int indexEventType = cursor.getColumnIndex("app_installation_event_" + "event_type");
		int indexTimestamp = cursor.getColumnIndex("app_installation_event_" + "timestamp");
		int indexFormattedTimestamp = cursor.getColumnIndex("app_installation_event_" + "formatted_timestamp");
		int indexAppId = cursor.getColumnIndex("app_" + "id");
		int indexAppPackageName = cursor.getColumnIndex("app_" + "package_name");

		if (!cursor.isNull(indexAppVersionId)) {
			AppVersion appVersion = appVersionsById.get(cursor.getInt(indexAppVersionId));
			if (appVersion == null) {
				appVersion = new AppVersion();
				appVersion.setId(cursor.getInt(indexAppVersionId));

				App app = new App();
				app.setId(cursor.getInt(indexAppId));
				app.setPackageName(cursor.getString(indexAppPackageName));
				appVersion.setApp(app);

				appVersionsById.append(cursor.getInt(indexAppVersionId), appVersion);
			}

			appVersion = appVersionsById.get(cursor.getInt(indexAppVersionId));
			event.setAppVersion(appVersion);
		}

		if (!cursor.isNull(indexPlanConfigId)) {
			PlanConfig planconfig = planConfigsById.get(cursor.getInt(indexPlanConfigId));

			if (planconfig == null) {
				planconfig = new PlanConfig();
				planconfig.setId(cursor.getInt(indexPlanConfigId));
				planConfigsById.append(cursor.getInt(indexPlanConfigId), planconfig);
			}

			planconfig = planConfigsById.get(cursor.getInt(indexPlanConfigId));

			event.setPlanConfig(planconfig);
		}

		if (!cursor.isNull(indexEventType)) {
			event.setEventType(cursor.getInt(indexEventType));
		}

		if (!cursor.isNull(indexTimestamp)) {
			event.setTimestamp(new Date(cursor.getLong(indexTimestamp)));
		}

		if (!cursor.isNull(indexFormattedTimestamp)) {
			event.setFormattedTimestamp(cursor.getString(indexFormattedTimestamp));
		}

		return event;
	}

	private ContentValues installationEventValues(final AppInstallationEvent event) {
		ContentValues values = getDatabase().getAppInstallationEventTable().toContentValues(event);
		// Links are put only when set; event type and timestamp always are, so getTimestamp must
		// be non-null.
		if (event.getAppVersion() != null) {
			values.put("app_version_id", event.getAppVersion().getId());
		}
		values.put("event_type", event.getEventType());

		if (event.getPlanConfig() != null) {
			values.put("plan_config_id", event.getPlanConfig().getId());
		}
		values.put("timestamp", event.getTimestamp().getTime());

		return values;
	}

	private String buildInstallationEventSubquery(List<Integer> eventTypes, boolean ascending, long timestamp) {
		// Selects one installation event per app: the correlated select takes, among the app's
		// events before timestamp whose type is in eventTypes, the earliest when ascending or the
		// latest otherwise, and the outer query loads that event with its app. Example: events of
		// type 2 at 100 and type 3 at 200, timestamp 150, descending, give the event at 100. Apps
		// with no qualifying event yield a null id, which matches nothing in IN.
		StringBuilder mainQuery = new StringBuilder();

		mainQuery.append("SELECT ");
		mainQuery.append("a.package_name AS ").append("app_package_name");
		mainQuery.append(",");
		mainQuery.append("ai.app_version_id AS ").append("app_installation_event_app_version_id");
		mainQuery.append(", ");
		mainQuery.append("ai.event_type AS ").append("app_installation_event_event_type");
		mainQuery.append(", ");
		mainQuery.append("ai.plan_config_id AS ").append("app_installation_event_plan_config_id");
		mainQuery.append(", ");
		mainQuery.append("ai.timestamp AS ").append("app_installation_event_timestamp");
		mainQuery.append(", ");
		mainQuery.append("ai.id AS ").append("app_installation_event_id");
		mainQuery.append(", ");
		mainQuery.append("a.id AS ").append("app_id");
		mainQuery.append(", ");
		mainQuery.append("strftime('%Y-%m-%d %H:%M:%f', ai.timestamp/1000, 'unixepoch')");
		mainQuery.append(" AS ").append("app_installation_event_formatted_timestamp");
		mainQuery.append(" ");

		mainQuery.append("FROM ");
		mainQuery.append("app_installation_event").append(" ai,");
		mainQuery.append("app_version").append(" av,");
		mainQuery.append("app").append(" a ");

		mainQuery.append("WHERE ai.").append("app_version_id").append(" = ").append("av.id");
		mainQuery.append(" AND ").append("av.app_id").append(" = ").append("a.id");
		mainQuery.append(" AND ").append("ai.id").append(" IN (");

		StringBuilder subQuery = new StringBuilder();
		subQuery.append("SELECT(");

		subQuery.append("SELECT ");
		subQuery.append("ai2.id").append(" ");

		subQuery.append("FROM ");
		subQuery.append("app_installation_event").append(" ai2,");
		subQuery.append("app_version").append(" av2,");
		subQuery.append("app").append(" a2 ");

		subQuery.append("WHERE ai2.").append("app_version_id").append(" = ").append("av2.id");
		subQuery.append(" AND ").append("av2.app_id").append(" = ").append("a2.id");
		// a.id here refers to the app in the grouping query's FROM below, which makes the inner
		// select run once per app.
		subQuery.append(" AND ").append("a2.id").append(" = ").append("a.id");
		subQuery.append(" AND ai2.").append("timestamp").append(" < ").append(timestamp);
		// The event types are joined as integers straight into the SQL, for example 2,3,6,4.
		subQuery.append(" AND ").append("ai2.event_type").append(" IN (").append(StringUtils.join(eventTypes, ",")).append(")");

		subQuery.append(" ORDER BY ").append("ai2.timestamp").append(ascending ? " ASC" : " DESC");
		subQuery.append(" LIMIT 1) ");

		subQuery.append("FROM ");
		subQuery.append("app").append(" a,");
		subQuery.append("app_installation_event").append(" ai,");
		subQuery.append("app_version").append(" av ");

		subQuery.append("WHERE ai.").append("app_version_id").append(" = ").append("av.id");
		subQuery.append(" AND ").append("av.app_id").append(" = ").append("a.id").append(" ");
		subQuery.append("GROUP BY a.id)");

		mainQuery.append(subQuery);

		return mainQuery.toString();
	}

	private String buildInstallationEventUnionQuery(long start, long end) {
		// Types 2, 3, 6 and 4 select each app's latest event before start; the UNION ALL then adds
		// every event in [start, end) except type 5. No event can appear in both parts, since one
		// part lies before start and the other at or after it.
		List<Integer> eventTypes = new ArrayList<Integer>();
		eventTypes.add(2);
		eventTypes.add(3);
		eventTypes.add(6);
		eventTypes.add(4);

		StringBuilder beforeQuery = new StringBuilder(buildInstallationEventSubquery(eventTypes, false, start));

		StringBuilder unionQuery = new StringBuilder();
		unionQuery.append(" UNION ALL ");
		unionQuery.append("SELECT ");
		unionQuery.append("a.package_name AS ").append("app_package_name");
		unionQuery.append(",");
		unionQuery.append("ai.app_version_id AS ").append("app_installation_event_app_version_id");
		unionQuery.append(", ");
		unionQuery.append("ai.event_type AS ").append("app_installation_event_event_type");
		unionQuery.append(", ");
		unionQuery.append("ai.plan_config_id AS ").append("app_installation_event_plan_config_id");
		unionQuery.append(", ");
		unionQuery.append("ai.timestamp AS ").append("app_installation_event_timestamp");
		unionQuery.append(", ");
		unionQuery.append("ai.id AS ").append("app_installation_event_id");
		unionQuery.append(", ");
		unionQuery.append("a.id AS ").append("app_id");
		unionQuery.append(", ");
		unionQuery.append("strftime('%Y-%m-%d %H:%M:%f', ai.timestamp/1000, 'unixepoch')");
		unionQuery.append(" AS ").append("app_installation_event_formatted_timestamp");
		unionQuery.append(" ");

		unionQuery.append("FROM ");
		unionQuery.append("app_installation_event").append(" ai,");
		unionQuery.append("app_version").append(" av,");
		unionQuery.append("app").append(" a ");

		unionQuery.append("WHERE ai.").append("app_version_id").append(" = ").append("av.id");
		unionQuery.append(" AND ").append("av.app_id").append(" = ").append("a.id");

		unionQuery.append(" AND ai.timestamp").append(" >= ").append(start);
		unionQuery.append(" AND ai.timestamp").append(" < ").append(end);
		unionQuery.append(" AND ai.event_type").append(" != ").append(5);
		unionQuery.append(" ORDER BY a.package_name,ai.timestamp");

		return beforeQuery.append(unionQuery).toString();
	}

	@Override
	public boolean saveUsage(final AppInstallationEvent event) {
		boolean success = false;
		try {
			SqlDatabase db = getDatabase().openWritableStore();
			long id = db.insert("app_installation_event", null, installationEventValues(event));

			if (id > -1) {
				event.setId((int) id);
				success = true;
			}
		} catch (Exception e) {
			TbirdLogger.logError(LOG_TAG, TbirdLogger.format("<--> createAppInstallationEvent(error [%s])", e.getMessage()));

		}

		return success;
	}

	@Override
	public boolean deleteUsage(final AppInstallationEvent event) {
		int affectedRows = 0;

		try {
			// Id 0 marks an event never saved, so nothing is deleted and false is returned; the
			// int id is written directly into the where clause.
			if (event.getId() != 0) {
				SqlDatabase db = getDatabase().openWritableStore();
				affectedRows = db.delete("app_installation_event", "id = " + event.getId(), null);
			}
		} catch (Exception e) {
			TbirdLogger.logError(LOG_TAG, TbirdLogger.format("<--> deleteAppInstallationEvent(error [%s])", e.getMessage()));
		}

		return affectedRows > 0;
	}

	@Override
	public AppInstallationEvent findUsageBefore(long timestamp, App app) {
		// Takes the app's single latest event strictly before timestamp, with its version and app,
		// and reads it with cursorToInstallationEventSimple, which also loads the event's plan
		// through fetchPlanConfig. Null when none exists or the query fails.
		AppInstallationEvent event = null;

		Cursor cursor = null;
		try {
			StringBuilder buf = new StringBuilder();
			buf.append("SELECT ").append("ai.app_version_id AS ").append("app_installation_event_app_version_id");
			buf.append(", ").append("ai.event_type AS ").append("app_installation_event_event_type");
			buf.append(", ").append("ai.plan_config_id AS ").append("app_installation_event_plan_config_id");
			buf.append(", ").append("ai.timestamp AS ").append("app_installation_event_timestamp");
			buf.append(", ").append("ai.id AS ").append("app_installation_event_id");
			buf.append(", ").append("av.id AS ").append("app_version_id");
			buf.append(", ").append("av.app_id AS ").append("app_version_app_id");
			buf.append(", ").append("av.installer_localized_display_name AS ").append("app_version_installer_localized_display_name");
			buf.append(", ").append("av.installer_package AS ").append("app_version_installer_package");
			buf.append(", ").append("av.market_type AS ").append("app_version_market_type");
			buf.append(", ").append("av.locale AS ").append("app_version_locale");
			buf.append(", ").append("av.localized_display_name AS ").append("app_version_localized_display_name");
			buf.append(", ").append("av.version_string AS ").append("app_version_version_string");
			buf.append(", ").append("a.id AS ").append("app_id");
			buf.append(", ").append("a.display_name AS ").append("app_display_name");
			buf.append(", ").append("a.package_name AS ").append("app_package_name");
			buf.append(", ").append("a.uid AS ").append("app_uid");
			buf.append(", ").append("a.is_launcher AS ").append("app_is_launcher");

			buf.append("  FROM ").append("app_installation_event").append(" ai");
			buf.append(" INNER JOIN ").append("app_version").append(" av");
			buf.append(" ON ai.").append("app_version_id").append(" = av.").append("id");
			buf.append(" LEFT JOIN ").append("app").append(" a");
			buf.append(" ON av.").append("app_id").append(" = a.").append("id");
			buf.append(" WHERE ai.").append("timestamp").append(" < ? AND av.").append("app_id").append(" = ? ");
			buf.append(" ORDER by ai.").append("timestamp").append(" DESC");
			buf.append(" LIMIT 1");

			final String sql = buf.toString();
			// Both values are bound as text, and app is dereferenced for its id, so it must not be
			// null.
			cursor = getDatabase().openReadableStore().rawQuery(sql, new String[] { String.valueOf(timestamp), String.valueOf(app.getId()) });

			if (cursor.moveToFirst()) {
				event = cursorToInstallationEventSimple(cursor);
			}
		} catch (Exception e) {
			TbirdLogger.logError(LOG_TAG, TbirdLogger.format("<--> fetchInstallationEventBefore(error [%s])", e.getMessage()));
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return event;
	}

	@Override
	public List<AppInstallationEvent> findUsagesInRange(long start, long end) {
		// One pair of caches spans the whole result, so events sharing a version or plan share the
		// same objects. Failures are logged and the events read so far are returned.
		List<AppInstallationEvent> events = new ArrayList<AppInstallationEvent>();
		Cursor cursor = null;

		try {
			SparseArray<PlanConfig> planConfigsById = new SparseArray<PlanConfig>();
			SparseArray<AppVersion> appVersionsById = new SparseArray<AppVersion>();
			String rawQuery = buildInstallationEventUnionQuery(start, end);

			cursor = getDatabase().openReadableStore().rawQuery(rawQuery, null);
			if (cursor.moveToFirst()) {
				do {
					AppInstallationEvent event = cursorToInstallationEvent(cursor, planConfigsById, appVersionsById);
					events.add(event);
				} while (cursor.moveToNext());
			}

			TbirdLogger.logDebug(LOG_TAG, TbirdLogger.format("<--> AppInstallationEvent(%d,%d => [%d])", start, end, events.size()));

		} catch (Exception e) {
			TbirdLogger.logError(LOG_TAG, TbirdLogger.format("<--> AppInstallationEvent(error [%s])", e.getMessage()));
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return events;
	}

	@Override
	public List<AppInstallationEvent> findUsages(long timestamp) {
		List<AppInstallationEvent> events = new ArrayList<AppInstallationEvent>();
		Cursor cursor = null;
		try {
			StringBuilder buf = new StringBuilder();
			// Reads the vw_aie view twice. With max(lookup.timestamp) and GROUP BY 1 (the app id),
			// SQLite fills the other bare columns from the row holding the maximum, which gives
			// each app's latest event before timestamp.
			buf.append("SELECT ").append("vaie.app_id AS ").append("app_id");
			buf.append(", ").append("vaie.uid AS ").append("app_uid");
			buf.append(", ").append("vaie.package_name AS ").append("app_package_name");
			buf.append(", ").append("vaie.display_name AS ").append("app_display_name");
			buf.append(", ").append("max(lookup.timestamp) AS ").append("app_installation_event_timestamp");
			buf.append(", ").append("lookup.app_version_id AS ").append("app_installation_event_app_version_id");
			buf.append(", ").append("lookup.event_type AS ").append("app_installation_event_event_type");
			buf.append(", ").append("lookup.aie_id AS ").append("app_installation_event_id");

			buf.append(", ").append("lookup.av_id AS ").append("app_version_id");
			buf.append(", ").append("lookup.version_string AS ").append("app_version_version_string");
			buf.append(", ").append("lookup.localized_display_name AS ").append("app_version_localized_display_name");
			buf.append(", ").append("lookup.locale AS ").append("app_version_locale");
			buf.append(", ").append("lookup.market_type AS ").append("app_version_market_type");
			buf.append(", ").append("lookup.installer_package AS ").append("app_version_installer_package");
			buf.append(", ").append("lookup.installer_localized_display_name AS ").append("app_version_installer_localized_display_name");
			buf.append(" FROM vw_aie vaie ");
			buf.append("left join ");
			buf.append("(select * from vw_aie) as lookup on lookup.aie_id = vaie.aie_id ");
			buf.append("WHERE vaie.timestamp < ? ");
			buf.append("GROUP BY 1;");

			final String sql = buf.toString();
			cursor = getDatabase().openReadableStore().rawQuery(sql, new String[] { String.valueOf(timestamp) });

			if (cursor.moveToFirst()) {
				do {
					// The simple reader skips the plan here because this query selects no
					// plan_config_id column.
					AppInstallationEvent event = cursorToInstallationEventSimple(cursor);
					events.add(event);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			TbirdLogger.logError(LOG_TAG, TbirdLogger.format("<--> fetchLastAppInstallationEventsForAllAppsPriorToDate(error [%s])", e.getMessage()));
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return events;
	}

	@Override
	public List<AppInstallationEvent> findUsagesCancellable(long timestamp, Cancellable cancellable) throws SdkException {
		List<AppInstallationEvent> events = new ArrayList<AppInstallationEvent>();
		Cursor cursor = null;
		try {
			SparseArray<PlanConfig> planConfigsById = new SparseArray<PlanConfig>();
			SparseArray<AppVersion> appVersionsById = new SparseArray<AppVersion>();

			List<Integer> eventTypes = new ArrayList<Integer>();
			// Only type 2, in ascending order: each app's earliest event of that type before
			// timestamp.
			eventTypes.add(2);
			String rawQuery = buildInstallationEventSubquery(eventTypes, true, timestamp);

			cursor = getDatabase().openReadableStore().rawQuery(rawQuery, null);
			if (cursor.moveToFirst()) {
				do {
					if (cancellable != null && cancellable.isCancelled()) {
						throw new SdkException("Engine is cancelled - Stop fetching first installation events");
					}

					AppInstallationEvent event = cursorToInstallationEvent(cursor, planConfigsById, appVersionsById);
					events.add(event);
				} while (cursor.moveToNext());
			}

			TbirdLogger.logDebug(LOG_TAG, TbirdLogger.format("<--> fetchFirstAppInstallationEventsForAllAppsPriorToDateOfTypeInstall(%d) => [%d]", timestamp, events.size()));

		} catch (Exception e) {
			TbirdLogger.logError(LOG_TAG, TbirdLogger.format("<--> fetchFirstAppInstallationEventsForAllAppsPriorToDateOfTypeInstall(error [%s])", e.getMessage()));

			/*
			 * Rethrow SDK Exceptions back to the caller.
			 */
			if (e instanceof SdkException) {
				throw e;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return events;
	}

	// -------------------
	// Entity : PersistentContext
	//

	@Override
	public boolean setSetting(final String key, final String value) {
		boolean success = true;

		// Reads the current row first, then inserts when there is none or updates it otherwise.
		// Success needs a positive result: a new row id for the insert or a count of affected rows
		// for the update; any exception gives false.
		PersistentContext context = fetchPersistentContext(key);
		try {
			long result;

			if (context == null) {
				context = new PersistentContext(key, value);

				final SqlDatabase statsDb = getDatabase().openWritableStore();
				ContentValues values = getDatabase().getPersistentContextTable().toContentValues(context);
				result = statsDb.insert("persistent_context", null, values);
			} else {
				context.setValue(value);
				final SqlDatabase statsDb = getDatabase().openWritableStore();
				ContentValues values = getDatabase().getPersistentContextTable().toContentValues(context);
				// The update matches on key, so every row with this key gets the new value.
				result = statsDb.update("persistent_context", values, "key = ?", new String[] { context.getKey() });
			}

			if (result > 0) {
				success = true;
				TbirdLogger.logDebug(LOG_TAG, TbirdLogger.format("<--> updatePersistentContext(%s)", context.toString()));
			} else {
				success = false;
			}
		} catch (Exception e) {
			TbirdLogger.logDebug(LOG_TAG, "updatePersistentContext()" + e.getMessage());
			success = false;
		}

		return success;
	}

	/**
	 * Gets a persisted context value.
	 * 
	 * @param key
	 *            the key of the value
	 * @return the PersistentContext
	 */
	public PersistentContext fetchPersistentContext(final String key) {

		PersistentContext context = null;
		Cursor cursor = null;

		try {
			// A null projection selects every column. Only the first row with the key is used, and
			// null comes back when none exists or the query fails.
			cursor = getDatabase().openReadableStore().query("persistent_context", null, "key = ?", new String[] { key }, null, null, null);

			if (cursor.moveToFirst()) {
				context = new PersistentContext();
				getDatabase().getPersistentContextTable().fromCursor(context, cursor);
				TbirdLogger.logVerbose(LOG_TAG, TbirdLogger.format("<--> fetchPersistentContext(%s)", context.toString()));
			}
		} catch (Exception e) {
			TbirdLogger.logWarning(LOG_TAG, "fetchPersistentContext()" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return context;
	}

	/**
	 * Getter for string with default value.
	 * 
	 * @param key
	 *            config key
	 * @param defaultValue
	 *            default value
	 * @return value of given key or default value if specified config key does
	 *         not exist
	 */
	@Override
	public String getSetting(final String key, final String defaultValue) {
		// A stored row always wins over defaultValue, even when its value is an empty string.
		String ret = defaultValue;
		PersistentContext pc = fetchPersistentContext(key);
		if (pc != null) {
			ret = pc.getValue();
		}

		return ret;
	}

	@Override
	public boolean setFlag(final String key, final boolean flag) {
		// Stored as the text true or false, which getBooleanSetting reads back.
		return setSetting(key, Boolean.toString(flag));
	}

	@Override
	public String getInstallTag() {
		String tag = null;
		Cursor cursor = null;
		try {
			// Returns the reason of the newest check-in by id among the three listed reasons, or
			// null when there is none or the query fails.
			cursor = getDatabase().openReadableStore().query("reporter_check_in", new String[] { "reason" }, "reason IN (?, ?, ?)",
					new String[] { "PhoenixAppStatsAttribution", "PrePhoenixAppStatsAttribution", "NetworkStatsAttribution" },
					null, null, "id DESC", "1");
			if (cursor.moveToFirst()) {
				tag = cursor.getString(0);
			}
		} catch (Exception e) {
			TbirdLogger.logDebug(LOG_TAG, "getInstallTag()" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return tag;
	}

	@Override
	public boolean getBooleanSetting(final String key, final boolean defaultValue) {
		boolean ret = defaultValue;
		PersistentContext pc = fetchPersistentContext(key);
		if (pc != null) {
			// parseBoolean gives true only for the text true in any letter case; any other stored
			// value reads as false, not as defaultValue.
			ret = Boolean.parseBoolean(pc.getValue());
		}

		return ret;
	}

	@Override
	public int getIntSetting(final String key, final int defaultValue) {
		int ret = defaultValue;
		PersistentContext pc = fetchPersistentContext(key);
		if (pc != null) {
			// A stored value that is not a valid int makes parseInt throw NumberFormatException,
			// which is not caught here.
			ret = Integer.parseInt(pc.getValue());
		}

		return ret;
	}

	@Override
	public long getLongSetting(final String key, final long defaultValue) {
		long ret = defaultValue;
		PersistentContext pc = fetchPersistentContext(key);
		if (pc != null) {
			// Same as getIntSetting: a stored value that is not a valid long throws
			// NumberFormatException to the caller.
			ret = Long.parseLong(pc.getValue());
		}

		return ret;
	}

	/**
	 * Stores the given data consent if it differs from the stored one.
	 *
	 * @param newConsent
	 *            the new data consent
	 * @return true if the consent was stored
	 */
	public boolean saveDataConsent(final DataConsentState newConsent) {
		// With nothing stored under this key, the empty default is parsed into the current state,
		// and the same string later marks the save as the first one.
		String consentString = getSetting("data_consent_local", "");

		/*
		 * Create consent object
		 */
		DataConsentState currentState = new DataConsentState(consentString);
		boolean updated = false;

		/*
		 * Only act when the consent changed.
		 */
		if (!currentState.equals(newConsent)) {

			/*
			 * Persist consent
			 */
			updated = setSetting("data_consent_local", newConsent.toString());

			/*
			 * Record a check-in when consent is set for the first time or the intelligence consent changed.
			 */
			if (consentString.isEmpty() || currentState.getIntelligenceConsentStatus() != newConsent.getIntelligenceConsentStatus()) {
				// A check-in with no subscriber is stored when consent is saved for the first time
				// or the intelligence status changed; its reason follows the new intelligence
				// state, and it is recorded whatever setSetting returned. Other consent changes
				// are saved without a check-in.
				String recordInstallEvent = DataConsentHelper.isIntelligenceGranted(newConsent) ? "EnableReporting" : "DisableReporting";
				saveInstallTag(null, recordInstallEvent);
			}
		}

		return updated;
	}

	// -------------------
	// Entity : ReporterCheckIn
	//

	private String reporterCheckInTable() {
		// Inner joins on both links, so getLastStatsCheckInReason sees only check-ins whose
		// subscriber and network rows exist; check-ins saved with no subscriber (id -1) are left
		// out.
		return "reporter_check_in "
				+ QueryHelper.innerJoin("reporter_check_in", "mobile_subscriber_id", "mobile_subscriber", "id") + " "
				+ QueryHelper.innerJoin("mobile_subscriber", "mobile_network_id", "mobile_network", "id");
	}

	private String buildCheckInUnionQuery(List<String> reporterCheckInQueryColumns) {

		// The same column list goes into both halves so UNION can line them up and drop duplicate
		// rows. The first half starts from check-ins, the second from subscribers, and each
		// filters on status.
		StringBuilder columnsBuilder = new StringBuilder();
		for (String column : reporterCheckInQueryColumns) {
			columnsBuilder.append(column);

			if (reporterCheckInQueryColumns.indexOf(column) != reporterCheckInQueryColumns.size() - 1) {
				columnsBuilder.append(", ");
			}
		}

		StringBuilder sql = new StringBuilder();
		// check-ins joined to subscribers
		sql.append("SELECT ").append(columnsBuilder);
		sql.append("  FROM reporter_check_in ").append(QueryHelper.leftJoin("reporter_check_in", "mobile_subscriber_id", "mobile_subscriber", "id"));
		sql.append(" ").append(QueryHelper.innerJoin("mobile_subscriber", "mobile_network_id", "mobile_network", "id"));
		sql.append(" WHERE status = ?");

		sql.append(" UNION ");

		// subscribers joined to check-ins
		sql.append(" SELECT ").append(columnsBuilder);
		sql.append("  FROM mobile_subscriber ").append(QueryHelper.leftJoin("mobile_subscriber", "id", "reporter_check_in", "mobile_subscriber_id"));
		sql.append(" ").append(QueryHelper.innerJoin("mobile_subscriber", "mobile_network_id", "mobile_network", "id"));
		sql.append("  WHERE status = ?");

		return sql.toString();
	}

	private List<String> reporterCheckInColumns() {
		List<String> columns = new ArrayList<String>();
		QueryHelper.addColumns(columns, "reporter_check_in", getDatabase().getReporterCheckInTable().getColumnNames());
		QueryHelper.addColumns(columns, "mobile_subscriber", getDatabase().getMobileSubscriberTable().getColumnNames());
		QueryHelper.addColumns(columns, "mobile_network", getDatabase().getMobileNetworkTable().getColumnNames());
		return columns;
	}

	private ReporterCheckIn cursorToReporterCheckIn(Cursor cursor) {
		ReporterCheckIn item = new ReporterCheckIn();
		// A subscriber object is always attached, built from the subscriber and network columns of
		// the same row, even when the check-in has no subscriber row.
		getDatabase().getReporterCheckInTable().fromCursorWithPrefix(item, cursor, true);

		cursor.getInt(cursor.getColumnIndex("reporter_check_in_" + "mobile_subscriber_id"));
		MobileSubscriber mobileSubscriber = cursorToMobileSubscriber(cursor);
		item.setMobileSubscriber(mobileSubscriber);

		item.setStatus(cursor.getString(cursor.getColumnIndex("reporter_check_in_" + "status")));
		item.setReason(cursor.getString(cursor.getColumnIndex("reporter_check_in_" + "reason")));
		// timestamp is read as epoch milliseconds; response_timestamp is read only when not null
		// and otherwise stays unset.
		item.setTimestamp(new Date(cursor.getLong(cursor.getColumnIndex("reporter_check_in_" + "timestamp"))));

		int responseTimestampIndex = cursor.getColumnIndex("reporter_check_in_" + "response_timestamp");
		if (!cursor.isNull(responseTimestampIndex)) {
			item.setResponseTimestamp(new Date(cursor.getLong(responseTimestampIndex)));
		}

		return item;
	}

	private ContentValues reporterCheckInValues(final ReporterCheckIn item) {
		ContentValues values = getDatabase().getReporterCheckInTable().toContentValues(item);
		// A missing subscriber is written as -1. getTimestamp is dereferenced without a check, so
		// it must be non-null.
		values.put("mobile_subscriber_id", item.getMobileSubscriber() == null ? -1 : item.getMobileSubscriber().getId());
		values.put("status", item.getStatus());
		values.put("reason", item.getReason());
		values.put("timestamp", item.getTimestamp().getTime());
		if (item.getResponseTimestamp() != null) {
			values.put("response_timestamp", item.getResponseTimestamp().getTime());
		}

		return values;
	}

	@Override
	public boolean saveInstallTag(MobileSubscriber res, final String reason) {

		ReporterCheckIn checkIn = new ReporterCheckIn();
		checkIn.setMobileSubscriber(res);
		// Records the running Android release with the reason; res may be null, as saveDataConsent
		// passes. A new row is inserted on every call.
		checkIn.setOsVersion(android.os.Build.VERSION.RELEASE);
		checkIn.setReason(reason);

		return insertCheckIn(checkIn);
	}

	@Override
	public boolean insertInstallTagIfAbsent(MobileSubscriber res, final String reason) {

		ReporterCheckIn checkIn = new ReporterCheckIn();
		checkIn.setMobileSubscriber(res);
		checkIn.setOsVersion(android.os.Build.VERSION.RELEASE);
		checkIn.setReason(reason);

		// Goes through ensureCheckInExists, so a reason already on record is not stored a second
		// time.
		return ensureCheckInExists(checkIn);
	}

	/**
	 * Inserts an ReporterCheckIn in the database.
	 */
	public boolean insertCheckIn(final ReporterCheckIn item) {
		final SqlDatabase statsDb = getDatabase().openWritableStore();

		// On success the new id is copied into the item so a later updateMessage can find the row.
		final long id = statsDb.insert("reporter_check_in", null, reporterCheckInValues(item));

		boolean result = false;
		if (id > -1) {
			item.setId((int) id);
			result = true;
		}

		TbirdLogger.logDebug(LOG_TAG, TbirdLogger.format("<--> createReporterCheckIn(%s - success: %b)", item.getReason(), result));
		return result;
	}

	/**
	 * Inserts an ReporterCheckIn in the database, if none with the same reason exists yet.
	 */
	public boolean ensureCheckInExists(final ReporterCheckIn item) {
		// Check to see if it already exists.
		boolean result = false;

		Cursor cursor = null;
		try {
			// Any existing row with the same reason, whatever its subscriber or status, blocks the
			// insert and the method returns false; a failing query also returns false.
			cursor = getDatabase().openReadableStore().query("reporter_check_in", new String[] { "id" }, "reason = ?",
					new String[] { item.getReason() }, null, null, null, "1");

			if (cursor.getCount() == 0) {
				result = insertCheckIn(item);
			}
		} catch (Exception e) {
			TbirdLogger.logDebug(LOG_TAG, "createReporterCheckInIfNotExist()" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return result;
	}

	@Override
	public boolean updateMessage(final ReporterCheckIn item) {
		final SqlDatabase statsDb = getDatabase().openWritableStore();
		// Overwrites every column from the item by id; zero affected rows still counts as success.
		final long affectedRows = statsDb.update("reporter_check_in", reporterCheckInValues(item), "id = ?",
				new String[] { String.valueOf(item.getId()) });

		return affectedRows > -1 ? true : false;
	}

	@Override
	public List<ReporterCheckIn> findMessages() {

		List<ReporterCheckIn> checkIns = new ArrayList<ReporterCheckIn>();
		Cursor cursor = null;
		ReporterCheckIn obj = null;

		try {
			List<String> columns = reporterCheckInColumns();
			String sql = buildCheckInUnionQuery(columns);
			// Uses dbHelper directly instead of getDatabase(), which returns the same helper.
			cursor = dbHelper.openReadableStore().rawQuery(sql, new String[] { "Pending" });

			if (cursor.moveToFirst()) {
				do {
					obj = cursorToReporterCheckIn(cursor);
					checkIns.add(obj);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			TbirdLogger.logDebug(LOG_TAG, "fetchPendingCheckIns()" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return checkIns;
	}

	@Override
	public List<ReporterCheckIn> findSendingMessages() {
		List<ReporterCheckIn> checkIns = new ArrayList<ReporterCheckIn>();
		Cursor cursor = null;
		ReporterCheckIn obj = null;

		try {
			List<String> columns = reporterCheckInColumns();

			String sql = buildCheckInUnionQuery(columns);
			cursor = dbHelper.openReadableStore().rawQuery(sql, new String[] { "Sending" });

			if (cursor.moveToFirst()) {
				do {
					obj = cursorToReporterCheckIn(cursor);
					checkIns.add(obj);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			TbirdLogger.logDebug(LOG_TAG, "fetchSendingCheckIns()" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return checkIns;
	}

	@Override
	public String getLastStatsCheckInReason() {
		String checkInReason = null;
		Cursor cursor = null;
		try {
			// Unlike getInstallTag, it orders by timestamp rather than id and reads through the
			// joined table, so check-ins without a stored subscriber and network are not
			// considered.
			String[] reasons = new String[] { "PhoenixAppStatsAttribution", "PrePhoenixAppStatsAttribution", "NetworkStatsAttribution" };
			String whereClause = "reason = ? OR reason = ? OR reason = ?";
			cursor = getDatabase().openReadableStore().query(reporterCheckInTable(), new String[] { "reason" }, whereClause, reasons, null, null,
					"timestamp DESC", "1");

			if (cursor.moveToFirst()) {
				int indexReason = cursor.getColumnIndex("reason");
				checkInReason = cursor.getString(indexReason);
			}
		} catch (Exception e) {
			TbirdLogger.logDebug(LOG_TAG, "fetchLastStatsCheckIn()" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return checkInReason;
	}

	// -------------------
	// Entity : ScreenSession
	//

	private List<String> screenSessionColumns() {
		List<String> columns = new ArrayList<String>();
		QueryHelper.addColumns(columns, "screen_session", getDatabase().getScreenSessionTable().getColumnNames());

		return columns;
	}

	private ScreenSession cursorToScreenSession(Cursor cursor) {
		ScreenSession item = new ScreenSession();
		getDatabase().getScreenSessionTable().fromCursorWithPrefix(item, cursor, true);
		// Start and end are read as epoch milliseconds, matching screenSessionValues.
		item.setStartTime(new Date(cursor.getLong(cursor.getColumnIndex("screen_session_" + "start_time"))));
		item.setEndTime(new Date(cursor.getLong(cursor.getColumnIndex("screen_session_" + "end_time"))));

		return item;
	}

	private ContentValues screenSessionValues(final ScreenSession item) {
		ContentValues values = getDatabase().getScreenSessionTable().toContentValues(item);
		// Both times are dereferenced without a check, so each must be non-null.
		values.put("start_time", item.getStartTime().getTime());
		values.put("end_time", item.getEndTime().getTime());

		return values;
	}

	/**
	 * Inserts an ScreenSession in the database.
	 * 
	 * @param item
	 *            the ScreenSession to insert
	 * @return true if the row was inserted
	 */
	@Override
	public boolean insertSession(final ScreenSession item) {
		boolean result = false;
		SqlDatabase statsDb = getDatabase().openWritableStore();
		long id = statsDb.insert("screen_session", null, screenSessionValues(item));
		if (id > -1) {
			item.setId((int) id);
			result = true;
		}
		return result;
	}

	/**
	 * Updates an ScreenSession in the database.
	 * 
	 * @param item
	 *            the ScreenSession to update
	 * @return true if the operation completed successfully, false otherwise
	 */
	@Override
	public boolean updateSession(final ScreenSession item) {
		final SqlDatabase statsDb = getDatabase().openWritableStore();
		// Updates by id; zero affected rows still counts as success.
		long id = statsDb.update("screen_session", screenSessionValues(item), "id = ?", new String[] { String.valueOf(item.getId()) });

		return id > -1;
	}

	@Override
	public List<ScreenSession> findScreenSessions(final long startTime) {

		List<ScreenSession> screenSessions = new ArrayList<ScreenSession>();
		Cursor cursor = null;

		try {
			List<String> usageQueryColumns = screenSessionColumns();
			// Sessions starting at or after startTime, in no set order; failures are logged and
			// the sessions read so far are returned.
			String where = "screen_session." + "start_time" + " >= ? ";

			cursor = getDatabase().openReadableStore().query("screen_session", usageQueryColumns.toArray(new String[usageQueryColumns.size()]), where,
					new String[] { String.valueOf(startTime) }, null, null, null, null);

			if (cursor.moveToFirst()) {
				do {
					ScreenSession sess = cursorToScreenSession(cursor);
					screenSessions.add(sess);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {

			TbirdLogger.logDebug(LOG_TAG, "fetchScreenSessionsOnOrAfter()" + e.getMessage());

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return screenSessions;
	}

	// -------------------
	// Entity : UsageStat
	//

	private ContentValues usageStatValues(final UsageStat usageStat) {
		// Links are put only when set; the three times are dereferenced without a check, so each
		// must be non-null.
		ContentValues values = getDatabase().getUsageStatTable().toContentValues(usageStat);

		if (usageStat.getAppVersion() != null) {
			values.put("app_version_id", usageStat.getAppVersion().getId());
		}
		if (usageStat.getPlanConfig() != null) {
			values.put("plan_config_id", usageStat.getPlanConfig().getId());
		}

		values.put("start_time", usageStat.getStartTime().getTime());
		values.put("end_time", usageStat.getEndTime().getTime());
		values.put("last_time_used", usageStat.getLastTimeUsed().getTime());
		values.put("interval_type", usageStat.getIntervalType());

		return values;
	}

	@Override
	public boolean saveQuota(final UsageStat usageStat) {
		boolean result = false;

		TbirdLogger.logVerbose(LOG_TAG, "--> createUsageStat()");

		final SqlDatabase statsDb = getDatabase().openWritableStore();

		final long id = statsDb.insert("usage_stat", null, usageStatValues(usageStat));
		if (id > -1) {
			usageStat.setId((int) id);
			result = true;
		}

		TbirdLogger.logVerbose(LOG_TAG, TbirdLogger.format("<-- createUsageStat(Created: %b)", result));
		return result;
	}

	@Override
	public List<UsageStat> findQuotas(long timestampLower, long timestampUpper, Cancellable cancellable) throws SdkException {
		List<UsageStat> usageStats = new ArrayList<UsageStat>();
		Cursor cursor = null;
		try {
			TbirdLogger.logDebug(LOG_TAG, TbirdLogger.format("<-> fetchUsageStatForReporting(start [%d], end [%d]", timestampLower, timestampUpper));

			/* Align start and end times to whole days. */
			long clampedStart = timestampLower - timestampLower % 86400000L;
			// Both bounds are rounded down to a multiple of 86400000 ms, a UTC day, unlike
			// findRecordsInRange, which uses TimeUtils. Example: 90000000 becomes 86400000. Stats
			// are then selected by end_time within [clampedStart, clampedEnd).
			long clampedEnd = timestampUpper - timestampUpper % 86400000L;

			TbirdLogger.logDebug(LOG_TAG, TbirdLogger.format("--- clampedStart [%d], clampedEnd [%d]", clampedStart, clampedEnd));

			SparseArray<PlanConfig> planConfigsById = new SparseArray<PlanConfig>();
			SparseArray<AppVersion> appVersionsById = new SparseArray<AppVersion>();

			String sql = buildUsageStatQuery(clampedStart, clampedEnd);
			TbirdLogger.logDebug(LOG_TAG, TbirdLogger.format("--- query [%s]", sql));
			cursor = getDatabase().openReadableStore().rawQuery(sql, null);

			if (cursor.moveToFirst()) {
				int startTimeIndex = cursor.getColumnIndex("usage_stat_" + "start_time");
				int endTimeIndex = cursor.getColumnIndex("usage_stat_" + "end_time");
				int lastTimeUsedIndex = cursor.getColumnIndex("usage_stat_" + "last_time_used");
				int timeInForegroundIndex = cursor.getColumnIndex("usage_stat_" + "time_in_foreground");
				int appVersionIdIndex = cursor.getColumnIndex("usage_stat_" + "app_version_id");
				int intervalTypeIndex = cursor.getColumnIndex("usage_stat_" + "interval_type");
				int launchCountIndex = cursor.getColumnIndex("usage_stat_" + "launch_count");
				int lastEventIndex = cursor.getColumnIndex("usage_stat_" + "last_event");
				// The plan attached to each stat is the subscriber's domestic plan from the
				// query's subselect, loaded through fetchPlanConfig and cached per id.
				int domesticPlanColumnIndex = cursor.getColumnIndex("domestic_plan_id");

				do {
					if (cancellable != null && cancellable.isCancelled()) {
						throw new SdkException("Engine is cancelled - Stop fetching usage stats");
					}

					UsageStat usageStat = new UsageStat();
					usageStat.setStartTime(new Date(cursor.getLong(startTimeIndex)));
					usageStat.setEndTime(new Date(cursor.getLong(endTimeIndex)));
					usageStat.setLastTimeUsed(new Date(cursor.getLong(lastTimeUsedIndex)));
					usageStat.setTimeInForeground(cursor.getLong(timeInForegroundIndex));
					usageStat.setIntervalType(cursor.getInt(intervalTypeIndex));
					usageStat.setLaunchCount(cursor.getInt(launchCountIndex));
					usageStat.setLastEvent(cursor.getInt(lastEventIndex));

					if (!cursor.isNull(domesticPlanColumnIndex)) {
						if (planConfigsById.get(cursor.getInt(domesticPlanColumnIndex)) == null) {
							planConfigsById.append(cursor.getInt(domesticPlanColumnIndex), fetchPlanConfig(cursor.getInt(domesticPlanColumnIndex)));
						}
						usageStat.setPlanConfig(planConfigsById.get(cursor.getInt(domesticPlanColumnIndex)));
					}

					if (!cursor.isNull(appVersionIdIndex)) {
						// Versions are loaded in full through fetchAppVersion once per id; a
						// version that cannot be loaded caches null, so it is fetched again on
						// each later row.
						if (appVersionsById.get(cursor.getInt(appVersionIdIndex)) == null) {
							appVersionsById.append(cursor.getInt(appVersionIdIndex), fetchAppVersion(cursor.getInt(appVersionIdIndex)));
						}
						usageStat.setAppVersion(appVersionsById.get(cursor.getInt(appVersionIdIndex)));
					}

					usageStats.add(usageStat);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {

			TbirdLogger.logError(LOG_TAG, TbirdLogger.format("<--> fetchUsageStatForReporting(error [%s])", e.getMessage()));

			// Any failure drops the partly filled list; only SdkException is rethrown.
			usageStats = new ArrayList<UsageStat>();

			/*
			 * Rethrow SDK Exceptions back to the caller.
			 */
			if (e instanceof SdkException) {
				throw e;
			}

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return usageStats;
	}

	// -------------------
	// Entity : Location
	//

	private List<String> locationColumns() {
		List<String> columns = new ArrayList<String>();
		QueryHelper.addColumns(columns, "location", getDatabase().getLocationTable().getColumnNames());
		return columns;
	}

	private String locationTable() {
		return "location";
	}

	private Location cursorToLocation(Cursor cursor) {
		Location item = new Location();
		getDatabase().getLocationTable().fromCursorWithPrefix(item, cursor, true);
		// The timestamp lives in the start_time column as epoch milliseconds, where locationValues
		// writes it.
		item.setTimestamp(new Date(cursor.getLong(cursor.getColumnIndex("location_" + "start_time"))));

		return item;
	}

	private ContentValues locationValues(final Location location) {
		ContentValues values = getDatabase().getLocationTable().toContentValues(location);
		values.put("start_time", location.getTimestamp().getTime());

		return values;
	}

	/**
	 * Inserts an Location in the database.
	 * 
	 * @param item
	 *            the Location to insert
	 * @return true if the row was inserted
	 */
	@Override
	public boolean saveGroup(final Location item) {
		boolean result = false;
		TbirdLogger.logVerbose(LOG_TAG, "--> createLocation()");

		final SqlDatabase statsDb = getDatabase().openWritableStore();
		final long id = statsDb.insert("location", null, locationValues(item));
		if (id > -1) {
			item.setId((int) id);
			result = true;
		}

		TbirdLogger.logVerbose(LOG_TAG, TbirdLogger.format("<-- createLocation(Created: %b)", result));
		return result;

	}

	/**
	 * return the last known Location.
	 * 
	 * @return Location
	 */
	@Override
	public Location findGroup() {

		Location result = null;
		Cursor cursor = null;

		try {
			List<String> locationsQueryColumns = locationColumns();

			// The newest location by start_time, or null when there is none or the query fails.
			cursor = getDatabase().openReadableStore().query(locationTable(), locationsQueryColumns.toArray(new String[0]), null, null, null, null,
					"location." + "start_time" + " DESC ", "1");

			if (cursor.moveToFirst()) {
				result = cursorToLocation(cursor);
			}
		} catch (Exception e) {
			TbirdLogger.logError(LOG_TAG, TbirdLogger.format("<--> fetchLastKnownLocation(error [%s])", e.getMessage()));
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return result;
	}

	@Override
	public List<Location> findGroups(long timestampLower, long timestampUpper) {
		Location item = null;
		Cursor cursor = null;
		List<Location> locations = new ArrayList<Location>();

		try {
			List<String> columns = locationColumns();
			// The where clause names start_time in both places: start inclusive, end exclusive,
			// newest first.
			String whereClause = FormatUtil.format("%s >= ? AND %s < ?", "start_time", "start_time");

			cursor = getDatabase().openReadableStore().query(locationTable(), columns.toArray(new String[0]), whereClause,
					new String[] { String.valueOf(timestampLower), String.valueOf(timestampUpper) }, null, null, "location." + "start_time" + " DESC ",
					null);

			if (cursor.moveToFirst()) {
				do {
					item = cursorToLocation(cursor);
					locations.add(item);
				} while (cursor.moveToNext());
			}

			// The first cursor is closed before the variable is reused; the finally block closes
			// only the second.
			cursor.close();

			/* also add the last location which started before the search range */
			cursor = getDatabase().openReadableStore().query(locationTable(), columns.toArray(new String[0]), FormatUtil.format("%s < ?", "start_time"),
					new String[] { String.valueOf(timestampLower) }, null, null, "location." + "start_time" + " DESC ", "1");

			// Example: locations at 50, 120 and 180 with range [100, 200) give 180 and 120, then
			// 50, the newest one before the range, placed last.
			if (cursor.moveToFirst()) {
				item = cursorToLocation(cursor);
				locations.add(item);
			}
		} catch (Exception e) {
			TbirdLogger.logError(LOG_TAG, TbirdLogger.format("<--> fetchLastKnownLocation(error [%s])", e.getMessage()));
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return locations;
	}

	// -------------------
	// helper
	//

	/**
	 * Helper method to get a comma separated list of plan config ids.
	 * 
	 * @param planConfigs
	 * @return a comma separated list of plan config ids
	 */
	private String joinIdList(List<PlanConfig> planConfigs) {
		// Example: plans with ids 3 and 7 give the text 3,7 for the IN list of buildRoamingFilter.
		List<Integer> planConfigIds = new ArrayList<Integer>();
		for (PlanConfig planConfig : planConfigs) {
			planConfigIds.add(planConfig.getId());
		}

		return StringUtils.join(planConfigIds, ",");
	}

	/**
	 * Build a filter which matches the given plan configs. When roaming and a non roaming Wi-Fi plan is among them, rows without a plan config match as
	 * well.
	 * 
	 * @param column
	 *            the table column to query on
	 * @param planConfigs
	 * @param isRoaming
	 * @return the plan config part of the where clause
	 */
	private String buildRoamingFilter(String column, List<PlanConfig> planConfigs, boolean isRoaming) {
		StringBuilder buf = new StringBuilder();
		buf.append("(");
		// Example: ids 3 and 7, roaming, with a non roaming Wifi plan among them, give
		// (usage.plan_config_id IN (3,7) OR usage.plan_config_id IS NULL); when not roaming, the
		// OR part is left out.
		buf.append(column).append(" IN (").append(joinIdList(planConfigs)).append(")");

		if (isRoaming && hasNonRoamingWifi(planConfigs)) {
			buf.append(" OR ");
			buf.append(column).append(" IS NULL");
		}
		buf.append(")");

		return buf.toString();
	}

	boolean hasNonRoamingWifi(List<PlanConfig> planConfigs) {
		// Stops at the first plan whose type is Wifi and that is not roaming; every plan checked
		// before it must have a non-null plan_mode_type.
		boolean hasNonRoamingWifi = false;
		for (PlanConfig planConfig : planConfigs) {
			if (planConfig.getPlanModeType().equals("Wifi") && planConfig.isRoaming() == false) {
				hasNonRoamingWifi = true;
				break;
			}
		}
		return hasNonRoamingWifi;
	}

	private String buildDomesticPlanQuery(long timestampLower, long timestampUpper, long millisInTimezone) {
		// calculate the day in the user's local time
		String timeAdjustedClampedTimestamp = "usage.timestamp" + " - ((" + "usage.timestamp" + " + %d) %% %d)";
		// Example with millisInTimezone 3600000: a usage at 23:00 UTC is 00:00 local time,
		// (timestamp + 3600000) % 86400000 is 0, so the clamped value is the timestamp itself,
		// that local midnight in UTC milliseconds.
		timeAdjustedClampedTimestamp = FormatUtil.format(timeAdjustedClampedTimestamp, millisInTimezone, 86400000L);

		// The correlated subselect finds, for the usage row's subscriber, the id of its non
		// roaming plan of mode Mobile; if a subscriber has several, the scalar subselect yields
		// only the first one SQLite returns.
		String domesticPlanIdTable = "plan_config p2 " + QueryHelper.joinAliased("mobile_subscriber " + "s2", "p2",
				"mobile_subscriber_id", "s2", "id");

		String domesticPlanIdCriteria = "s2" + "." + "id" + " = " + "mobile_subscriber" + "." + "id" + " AND " + "p2" + "." + "is_roaming" + " = 0 AND " + "p2" + "."
				+ "plan_mode_type" + " = '" + "Mobile" + "'";
		String domesticPlanIdQuery = SQLiteQueryBuilder.buildQueryString(false, domesticPlanIdTable, new String[] { "p2" + "." + "id" }, domesticPlanIdCriteria, null, null, null,
				null);

		String table = "usage";
		// Inner joins on version, app, plan and subscriber keep only usage rows linked to all
		// four.
		table += " " + QueryHelper.innerJoin("usage", "app_version_id", "app_version", "id");
		table += " " + QueryHelper.innerJoin("app_version", "app_id", "app", "id");
		table += " " + QueryHelper.innerJoin("usage", "plan_config_id", "plan_config", "id");
		table += " " + QueryHelper.innerJoin("plan_config", "mobile_subscriber_id", "mobile_subscriber", "id");

		// With a single MAX aggregate, each group keeps its highest version id, and SQLite takes
		// the other bare columns, such as flags and time_zone_offset, from that same row.
		String[] columns = new String[] { "(" + domesticPlanIdQuery + ") AS domestic_plan_id", "MAX(app_version.id) AS " + "app_version_id",
				"(" + timeAdjustedClampedTimestamp + ") AS clamped_timestamp", "usage.time_zone_offset AS " + "time_zone_offset", "usage.flags AS " + "flags",
				"usage.backfill_period AS " + "backfill_period", "app.id AS " + "app_id" };

		// Only Data rows with an app version, inside [timestampLower, timestampUpper), whose flags
		// have the bit with value 4 set.
		String where = "usage.usage_category = " + UsageCategory.Data.ordinal() + " AND usage.app_version_id IS NOT NULL AND usage.timestamp >= " + timestampLower
				+ " AND usage.timestamp < " + timestampUpper + " AND usage.flags & 4 <> 0";

		// Grouping by domestic plan, uid and local day gives one row for each such combination,
		// newest day first.
		StringBuilder groupByBuilder = new StringBuilder();
		groupByBuilder.append("domestic_plan_id");
		groupByBuilder.append(",");
		groupByBuilder.append("uid");
		groupByBuilder.append(",");
		groupByBuilder.append("clamped_timestamp");

		String groupBy = groupByBuilder.toString();
		String having = null;
		String orderBy = "clamped_timestamp" + " DESC";
		String limit = null;
		String query = SQLiteQueryBuilder.buildQueryString(false, table, columns, where, groupBy, having, orderBy, limit);

		return query;
	}

	private String buildUsageStatQuery(long timestampLower, long timestampUpper) {

		// Aliases each column with the usage_stat_ prefix that findQuotas looks up and adds the
		// subscriber's domestic Mobile plan through a correlated subselect. The inner join on
		// app_version drops stats whose version row is missing, and stats without a plan get a
		// null domestic_plan_id through the left joins.
		StringBuilder query = new StringBuilder("SELECT ");

		query.append("us.start_time AS usage_stat_start_time, ");
		query.append("us.end_time AS usage_stat_end_time, ");
		query.append("us.last_time_used AS usage_stat_last_time_used, ");
		query.append("us.time_in_foreground AS usage_stat_time_in_foreground, ");
		query.append("us.plan_config_id AS usage_stat_plan_config_id, ");
		query.append("us.app_version_id AS usage_stat_app_version_id, ");
		query.append("us.interval_type AS usage_stat_interval_type, ");
		query.append("us.launch_count AS usage_stat_launch_count, ");
		query.append("us.last_event AS usage_stat_last_event, ");

		query.append("(SELECT p2.id FROM plan_config p2 LEFT JOIN mobile_subscriber s2 ON p2.mobile_subscriber_id = s2.id");
		query.append(" WHERE s2.id = s.id AND p2.is_roaming = 0 AND p2.plan_mode_type = 'Mobile') as domestic_plan_id ");

		query.append("FROM usage_stat AS us ");
		query.append("LEFT JOIN plan_config AS pc ON us.plan_config_id=pc.id ");
		query.append("INNER JOIN app_version AS av ON us.app_version_id=av.id ");
		query.append("LEFT JOIN mobile_subscriber AS s ON s.id = pc.mobile_subscriber_id");

		// Filtered on end_time, start inclusive and end exclusive, then ordered by start_time.
		query.append(" WHERE us.end_time >= ").append(timestampLower);
		query.append(" AND us.end_time < ").append(timestampUpper);

		query.append(" ORDER BY us.start_time");

		return query.toString();
	}

	private String mobileNetworkTable() {
		return "mobile_network";
	}

	// -------------------
	// Constants
	//

	private String[] appColumns = new String[] { "id", "display_name", "package_name", "uid" };
	/**
	 * The column lists behind appQueryColumns and appVersionQueryColumns. cursorToApp and
	 * cursorToAppVersion read these names with their table prefix, so a new field has to be added
	 * both here and in the matching reader.
	 */
	private String[] appVersionColumns = new String[] { "id", "app_id", "version_string", "localized_display_name", "locale",
			"market_type", "installer_package", "installer_localized_display_name" };
}
