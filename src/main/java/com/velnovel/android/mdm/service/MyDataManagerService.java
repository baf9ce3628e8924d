/*
 * Runs an Android service that starts a shared engine, registers itself as that engine's host, and
 * hands clients one of two binder objects depending on the bind intent's category. onCreate starts
 * the engine and builds both binders, then posts startup work to run after onCreate returns.
 * Per-API-key requests are coordinated through two maps guarded by the servicingThreads monitor. A
 * cancel that arrives before a request starts is recorded so that request is refused, and a cancel
 * during a request interrupts its thread. The service also realigns Wi-Fi plans to an active
 * mobile plan or a default monthly cycle, and starts file imports asynchronously.
 */
package com.velnovel.android.mdm.service;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.velnovel.android.mdm.common.sdk.ICallback;
import com.velnovel.android.mdm.common.sdk.ISyncService;
import com.velnovel.android.mdm.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.mdm.common.sdk.entities.MobileSubscriber;
import com.velnovel.android.mdm.common.sdk.entities.PlanConfig;
import com.velnovel.android.mdm.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.mdm.service.engine.EngineController;

import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.BoundaryTypeEnum;
import unnamed.CrashReporter;
import unnamed.Logger;
import unnamed.IntervalDateCalculator;
import unnamed.ImportTask;
import unnamed.ContextTypeEnum;
import unnamed.EngineInterface;
import unnamed.SharedPlanManager;
import unnamed.NetworkContextMonitor;
import unnamed.PreferenceStore;
import unnamed.ImportManager;

public class MyDataManagerService extends Service implements ServiceHost
{
   /**
    * Binders handed out by onBind. Both are set to null in onDestroy.
    */
   private SyncService syncService;
   private AsyncService asyncService;

   /**
    * Maps each API key to the thread currently servicing it, so cancelRequest can interrupt that
    * thread. A new begin for the same key replaces the entry.
    */
   private Hashtable<String, Thread> servicingThreads;
   /**
    * Maps an API key to the time a cancel arrived while no thread was servicing it. While an entry
    * exists, beginServicingRequest refuses that key. Every access to this map and to
    * servicingThreads holds the servicingThreads monitor.
    */
   private Hashtable<String, Long> requestTimestamps;

   /**
    * Static, so isRunning can be queried without an instance. It is true from engine start until
    * stopEngine.
    */
   private static AtomicBoolean serviceRunning = new AtomicBoolean(false);
   private static MyDataManagerService instance;

   EngineController engine;
   private Context mContext;

   /**
    * Cleared when an import request cannot be created.
    */
   ICallback callback;
   /**
    * Set on every import request. pendingImportKey is only set when the request has no error.
    */
   ImportTask importRequest;
   String pendingImportKey;

   @Override
   public void onCreate()
   {
      long start = System.currentTimeMillis();
      Logger.d("MyDataManagerService", "--> onCreate()");
      
      CrashReporter.initialize(this);
      instance = this;
      super.onCreate();
      mContext = this;
      
      servicingThreads = new Hashtable<String, Thread>();
      requestTimestamps = new Hashtable<String, Long>();

      // start engine
      startEngine2();

      asyncService = new AsyncService(this);
      syncService = new SyncService(this);

      // run startup tasks after engine started
      Handler handler = new Handler();
      // A Handler built with no arguments posts to the current thread's looper, so StartupRunnable
      // runs only after onCreate has returned.
      handler.post(new StartupRunnable(this));

      long elapsed = System.currentTimeMillis() - start;
      Logger.d("MyDataManagerService", Logger.format("<-- onCreate(%d ms)", elapsed));
   }

   @Override
   public IBinder onBind(Intent intent)
   {
      Logger.d("MyDataManagerService", "--> onBind(" + intent.getAction() + ")");

      // Stays null when no category matches, and also when the intent has no categories, so that
      // bind gets no binder.
      IBinder serviceToReturn = null;
      Set<String> categories = intent.getCategories();

      // Handling method is dictated by category
      if (categories != null)
         for (String category : categories)
         {
            Logger.d("MyDataManagerService", "Category: " + category);

            // Category matching ignores case, and the first category that matches ends the loop.
            if (category.compareToIgnoreCase("android.intent.category.mdm_synchronous") == 0)
            {
               serviceToReturn = syncService;
               break;
            }
            else if (category.compareToIgnoreCase("android.intent.category.mdm_asynchronous") == 0)
            {
               serviceToReturn = asyncService;
               break;
            }
         }

      return serviceToReturn;
   }

   @Override
   public boolean onUnbind(Intent intent)
   {
      Logger.d("MyDataManagerService", "--> onUnbind()");
      return super.onUnbind(intent);
   }

   @Override
   public void onDestroy()
   {
      Logger.d("MyDataManagerService", "--> onDestroy()");

      // The engine is stopped and cleared before the binders are dropped. Any later call that
      // reads engine directly will then fail.
      stopEngine();

      asyncService = null;
      syncService = null;

      super.onDestroy();

   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId)
   {
      long start = System.currentTimeMillis();
      // The intent is checked for null because START_STICKY lets the system restart the service
      // with a null intent.
      Logger.d("MyDataManagerService", Logger.format("--> onStartCommand(%s, %d, %d)", (intent != null ? intent.getAction() : "null"), flags, startId));

      super.onStartCommand(intent, flags, startId);

      // No work for this method yet

      long elapsed = System.currentTimeMillis() - start;
      Logger.d("MyDataManagerService", Logger.format("<-- onStartCommand(%d ms)", elapsed));

      // START_STICKY asks the system to recreate the service after it is killed.
      return Service.START_STICKY;
   }

   /**
    * Reads the API key from the app's manifest meta-data and starts this service with that key as
    * the intent action. The extra flag records whether the caller passed the Application context.
    * Nothing is started when the meta-data is absent. The method returns false on every path.
    */
   public static boolean startWithApiKey(Context context)
   {
      try
      {
         String pkgName = context.getPackageName();
         ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
         if (info != null && info.metaData != null)
         {
            String apiKey = info.metaData.getString("com.velnovel.android.mdm.ApiKey");
            // the key itself is not written to the log
            Logger.w("MyDataManagerService", Logger.format("Starting service with key [%s]", apiKey != null ? "***" : "null"));

            // Start service
            final Intent intent = new Intent(context, MyDataManagerService.class);
            boolean isFromGuiIntent = (context instanceof Application) ? true : false;
            intent.putExtra("extra_from_gui", isFromGuiIntent);
            intent.setAction(apiKey);
            context.startService(intent);
         }
      }
      catch (PackageManager.NameNotFoundException e)
      {
         Logger.e("MyDataManagerService", Logger.format("Error [%s]", e.getMessage()));
      }

      return false;
   }

   @Override
   public Context getContext()
   {
      return mContext;
   }

   @Override
   public EngineInterface getEngine()
   {
      return engine;
   }

   @Override
   public String getDatabaseName()
   {
      return "mdm.db";
   }

   @Override
   public int getRequestLimit()
   {
      // Fixed request limit reported to the engine side.
      return 800;
   }

   @Override
   public String getHashedImsi()
   {
      // "-1" is returned when the engine, the network monitor or the subscriber is missing.
      String hashedImsi = "-1";
      if (engine != null)
      {
         NetworkContextMonitor ncm = (NetworkContextMonitor) engine.getContextMonitor(ContextTypeEnum.NetworkContextMonitor);
         if (ncm != null)
         {
            MobileSubscriber ms = ncm.getMobileSubscriber();
            if (ms != null)
            {
               hashedImsi = ms.getHashedIMSI();
            }
         }
      }

      return hashedImsi;
   }

   @Override
   public boolean checkIfDataIsEnabled()
   {
      // Requires a started engine with a network monitor. The result is true if either mobile data
      // or Wi-Fi is enabled.
      NetworkContextMonitor ncm = (NetworkContextMonitor) getEngine().getContextMonitor(ContextTypeEnum.NetworkContextMonitor);
      return ncm.isMobileDataEnabled() || ncm.isWifiEnabled();
   }

   @Override
   public boolean isSessionActive(long session)
   {
      // Both session checks delegate to the engine, so they need a running engine between onCreate
      // and onDestroy.
      return engine.isSessionActive(session);
   }

   @Override
   public boolean isSessionCompleted(long session)
   {
      return engine.isSessionCompleted(session);
   }

   @Override
   public ISyncService getSyncService()
   {
      return syncService;
   }

   @Override
   public void updateWifiPlanAlignment()
   {
      try
      {
         // If the wifi plan is aligned to mobile, take its values from the mobile plan,
         // otherwise use the default start date

         boolean isAlignedToMobile = syncService.fetchPreference("wifi_alignment", "").equals("mobile");

         // The reference plan is only chosen from active plans that are not Wi-Fi.
         PlanConfig anyMobilePlan = null;

         // This list is modified in place, and afterwards it holds only the Wi-Fi plans.
         List<PlanConfig> plansToAlign = syncService.fetchAllPlans();

         // loop through list in reverse order, removing any non-wifi plans and determining our alignment reference plan
         PlanConfig plan;
         // Iterating backwards lets remove(idx) drop an element without shifting the indexes still
         // to be visited. Because the int overload is used, removal is by position.
         for (int idx = plansToAlign.size() - 1; idx >= 0; --idx)
         {
            plan = plansToAlign.get(idx);

            PlanModeTypeEnum planMode = plan.getPlanModeType();
            if (planMode != PlanModeTypeEnum.Wifi)
            {
               // store this plan if it is active and either no plan was found yet or it is a mobile plan
               if (plan.isActive() && (anyMobilePlan == null || planMode == PlanModeTypeEnum.Mobile))
               {
                  anyMobilePlan = plan;
               }

               // remove this from the list of plans to potentially align because it's not a wifi plan
               plansToAlign.remove(idx);
            }
         }

         Date planStartDate;
         IntervalTypeEnum planIntervalType;
         int planIntervalCount;

         // now we need to determine the values for the wi-fi plan
         // 1. If we currently aren't aligned to mobile, use defaults
         // 2. If we are aligned, use the start date of the mobile plan
         if (anyMobilePlan != null && isAlignedToMobile)
         {
            planStartDate = anyMobilePlan.getStartDate();
            planIntervalType = anyMobilePlan.getIntervalType();
            planIntervalCount = anyMobilePlan.getIntervalCount();
         }
         else
         {
            // Default cycle: one monthly interval, starting at the start boundary
            // IntervalDateCalculator computes from the current date.
            planStartDate = IntervalDateCalculator.calculateBoundaryDate(new Date(), IntervalTypeEnum.Monthly, 1, null, BoundaryTypeEnum.StartBoundary);
            planIntervalType = IntervalTypeEnum.Monthly;
            planIntervalCount = 1;
         }

         // we now have our start date, so begin the alignment process
         for (PlanConfig config : plansToAlign)
         {
            // don't mess with the plan if it's already aligned properly
            if (!planStartDate.equals(config.getStartDate()) || planIntervalType != config.getIntervalType()
                  || planIntervalCount != config.getIntervalCount())
            {
               config.setStartDate(planStartDate);
               config.setIntervalType(planIntervalType);
               config.setIntervalCount(planIntervalCount);

               Logger.d("MyDataManagerService", "<--> updatingWiFiPlanConfig");

               syncService.updatePlan(config);
            }
         }
      }
      catch (RemoteException ex)
      {
         // A RemoteException from any syncService call ends the alignment. Plans already updated
         // keep their new values.
         Logger.logException("MyDataManagerService", "Caught the following exception:\n\n", ex);
      }
   }

   @Override
   public boolean requestImport2(String relativeFilePath, long sessionId)
   {
      boolean returnVal = false;

      Logger.d("MyDataManagerService", Logger.format("--> requestImport(%s, %d", relativeFilePath, sessionId));

      // Begin new request

      importRequest = ImportManager.getInstance().createRequest(this, relativeFilePath);
      // A return of true means the import was started, not that it finished. ImportTaskAsync
      // receives this service as its host. The sessionId is only logged.
      if (importRequest.hasError() == false)
      {
         returnVal = true;
         pendingImportKey = relativeFilePath;
         new ImportTaskAsync(this).execute(this);
      }
      else
      {
         // kill incoming callback
         callback = null;
      }

      Logger.d("MyDataManagerService", Logger.format("<-- requestImport(%s)", String.valueOf(returnVal)));

      return returnVal;
   }

   /** ServiceHost Implementation *****/
   @Override
   public boolean beginServicingRequest(String apiKey)
   {
      boolean returnVal = false;

      Logger.d("MyDataManagerService", Logger.format("Thread %s --> %s", Thread.currentThread().getName(), apiKey));

      synchronized (servicingThreads)
      {
         // Thread.interrupted() also clears the flag, so an interrupt left from earlier work
         // cannot abort this request.
         if (Thread.interrupted())
         {
            // A stale interrupt flag on this thread is cleared before servicing the request
            Logger.d("MyDataManagerService", "Cleared interrupt flag in beginServicingRequest");
         }
         // A key with a recorded early cancel is refused. The entry is cleared by
         // endServicingRequest or by a later purge.
         if (isRequestPending(apiKey) == false)
         {
            servicingThreads.put(apiKey, Thread.currentThread());
            returnVal = true;
         }
      }

      return returnVal;
   }

   @Override
   public void endServicingRequest(String apiKey)
   {
      Logger.d("MyDataManagerService", Logger.format("Thread %s <-- %s", Thread.currentThread().getName(), apiKey));

      // Both the active thread and any pending cancel for the key are dropped, so the next request
      // with that key can begin.
      synchronized (servicingThreads)
      {
         servicingThreads.remove(apiKey);
         requestTimestamps.remove(apiKey);
      }
   }

   @Override
   public boolean cancelRequest(String apiKey)
   {
      // Returns true when a running thread was interrupted. It returns false when the cancel was
      // only recorded for a request that has not begun. Interrupting only sets the thread's flag,
      // so the servicing code must check it.
      boolean returnVal = true;

      synchronized (servicingThreads)
      {
         Thread previouslyActiveRequest = servicingThreads.get(apiKey);

         if (previouslyActiveRequest == null)
         {
            // If an active request is not present, create a new entry
            // which will abort when the service begins
            returnVal = false;

            // Stale cancels are purged before the new one is stored, which keeps the map from
            // growing with keys that never begin.
            purgeExpiredRequests();
            requestTimestamps.put(apiKey, System.currentTimeMillis());
         }
         else
         {
            // Otherwise, interrupt the active request
            previouslyActiveRequest.interrupt();
         }
      }

      return returnVal;
   }
   
   private boolean isRequestPending(String apiKey)
   {
      // Java monitors are reentrant, so callers that already hold servicingThreads can call this
      // safely.
      synchronized (servicingThreads)
      {
         return requestTimestamps.containsKey(apiKey);
      }
   }

   /**
    * Needs a started engine. The guid is reported as "-1" when the engine's settings have none.
    */
   final void setCrashlyticsCustomKeys2()
   {
      long start = System.currentTimeMillis();
      Logger.d("MyDataManagerService", "--> setCrashlyticsCustomKeys()");

      // Set the guid persisted by the engine as a custom key
      CrashReporter.setCustomKey("guid", getEngine().getSettings().getString("guid", "-1"));

      // Set the default locale as a custom key
      CrashReporter.setCustomKey("Locale", Locale.getDefault().toString());

      long elapsed = System.currentTimeMillis() - start;
      Logger.d("MyDataManagerService", Logger.format("<-- setCrashlyticsCustomKeys(%d ms)", elapsed));
   }

   @Override
   public boolean getReportingEnabled()
   {
      // Reporting counts as enabled when the stored int preference is non-zero. Otherwise it falls
      // back to whether a shared plan is active.
      boolean isReportingEnabled = PreferenceStore.getInstance().getIntPreference("reporter_enabled", 0) != 0;
      if (!isReportingEnabled)
      {
         isReportingEnabled = SharedPlanManager.getInstance().getIsSharedPlanActive();
      }
      return isReportingEnabled;
   }

   private void purgeExpiredRequests()
   {
      synchronized (servicingThreads)
      {
         // A cancel expires after 5 s. With now = 100000, timeout is 95000, so an entry stamped
         // 94000 is removed and one stamped 96000 stays.
         long timeout = System.currentTimeMillis() - 5000L;
         Iterator<Map.Entry<String, Long>> iter = requestTimestamps.entrySet().iterator();
         while (iter.hasNext())
         {
            Map.Entry<String, Long> nextRequest = iter.next();
            if (nextRequest.getValue() < timeout)
            {
               // Removing through the iterator avoids a ConcurrentModificationException while
               // walking the entry set.
               iter.remove();
            }
         }
      }
   }

   private void startEngine2()
   {
      long start = System.currentTimeMillis();
      Logger.d("MyDataManagerService", "--> startEngine()");

      // The engine is a shared instance. It is started before this service registers as its host,
      // and the running flag is set only after both steps.
      engine = EngineController.getInstance();
      engine.start();
      engine.registerHost(this);
      serviceRunning.set(true);

      long elapsed = System.currentTimeMillis() - start;
      Logger.d("MyDataManagerService", Logger.format("<-- startEngine(%d ms)", elapsed));
   }

   private void stopEngine()
   {
      // The flag is cleared before the engine stops, so isRunning reports false during shutdown.
      // engine is then null, which getHashedImsi tolerates but the direct engine calls do not.
      serviceRunning.set(false);
      engine.stop();
      engine = null;
   }

   public static boolean isRunning()
   {
      return serviceRunning.get();
   }

}
