/*
 * The controller reads its settings and both consent states as single string values from the SDK's
 * content provider and hands them to the two job services. startCollection falls back to a default
 * EngineConfig, schedules the collection job with its watchdog timeout and then the consent sync.
 * updateConsent always cancels the job and stops the Engine singleton, whatever states it is
 * given, before it schedules the sync. Each provider read is one query whose first row's value
 * column is parsed, or null when there is none.
 */
package com.lorsatia.tbird.sdk.controller;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.lorsatia.tbird.sdk.job.TweetyBirdConsentSyncJobService;
import com.lorsatia.tbird.sdk.job.TweetyBirdJobService;

import unnamed.ContentProviderUtil;
import unnamed.DataConsentState;
import unnamed.Engine;
import unnamed.EngineConfig;

import static unnamed.TbirdLogger.logDebug;

/**
 * Turns the consent state into scheduled work: with consent the periodic collection job runs and
 * the consent is synced; without it the collection job is cancelled, the engine stopped and the
 * consent change synced.
 */
public final class TweetyBirdCollectionController {
    private static final String TAG = "TBCollectionController";

    private TweetyBirdCollectionController() {
    }

    public static void startCollection(Context context) {
        logDebug(TAG, "--> startCollection()");
        EngineConfig configuration = getConfiguration(context);
        // With no stored configuration, a default EngineConfig still supplies the watchdog
        // timeout, so the collection job is scheduled either way.
        if (configuration == null) {
            configuration = new EngineConfig();
        }
        TweetyBirdJobService.scheduleIfNecessary(context, configuration.getWatchdogTimeout());

        DataConsentState local = readConsent(context, "data_consent_local");
        DataConsentState remote = readConsent(context, "data_consent_remote");
        // scheduleIfNecessary takes the remote state before the local one, the reverse of
        // updateConsent's parameter order; either state may be null when the provider holds no
        // value.
        TweetyBirdConsentSyncJobService.scheduleIfNecessary(context, remote, local);
        logDebug(TAG, "<-- startCollection()");
    }

    public static void updateConsent(Context context, DataConsentState local, DataConsentState remote) {
        logDebug(TAG, "--> updateConsent()");
        TweetyBirdJobService.unschedule(context);
        Engine.getInstance().stop();
        TweetyBirdConsentSyncJobService.scheduleIfNecessary(context, remote, local);
        logDebug(TAG, "<-- updateConsent()");
    }

    /**
     * The engine configuration that the content provider persisted from R.xml.engine_config.
     *
     * @return the configuration, or null when the provider has none
     */
    public static EngineConfig getConfiguration(Context context) {
        String json = queryValue(context, "engine_config");
        return json == null ? null : new EngineConfig(json);
    }

    private static DataConsentState readConsent(Context context, String key) {
        String value = queryValue(context, key);
        return value == null ? null : new DataConsentState(value);
    }

    /**
     * Returns null when the query yields no cursor or an empty one; the cursor is closed whenever
     * one was returned.
     */
    private static String queryValue(Context context, String key) {
        Uri uri = Uri.withAppendedPath(ContentProviderUtil.getContentUri(context), key);
        Cursor cursor = ContentProviderUtil.queryWithRetry(context, uri);
        String value = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                value = cursor.getString(cursor.getColumnIndex("value"));
            }
            cursor.close();
        }
        return value;
    }
}
