/*
 * Picks unused apps from an installed-app scan. An app is stale when its last use is at least
 * 1,209,600,000 ms (14 days) old, and at most nine stale apps are taken. selectUnusedApps also
 * records their count and byte total; sortAndSelect reorders the whole list with stale apps first.
 * Being Serializable lets HomeFragment keep it in saved state.
 */
package unnamed;

import com.weltaza.astro.tools.app_manager.AppInfo;
import com.weltaza.astro.tools.app_manager.AppScanJob;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class UnusedAppsHelper implements Serializable {

    public static final Companion COMPANION = new Companion(null);

    // Total storage used by this number of apps, used to update the UI
    private long totalBytes = 0;

    // Number of unused apps found, used to update the UI
    private int appCount = 0;

    public final int getCount() {
        return appCount;
    }

    /**
     * Sorts a copy by AppInfo's natural order, keeps the stale apps, takes the first nine and sums
     * their sizes. For example, 12 stale apps give 9, and none gives an empty list, count 0 and 0
     * bytes.
     */
    public final List<AppInfo> selectUnusedApps(AppScanJob.AppScanResult scanResult) {
        Intrinsics.checkParameterIsNotNull(scanResult, "results");

        // select unused apps
        Iterable candidates = (Iterable) CollectionsKt.sorted((Iterable) scanResult.getInstalledApps());
        Collection staleApps = (Collection) new ArrayList<>();
        for (Object candidate : candidates) {
            AppInfo it = (AppInfo) candidate;
            Intrinsics.checkExpressionValueIsNotNull(it, "it");
            if (isStale(it)) {
                staleApps.add(candidate);
            }
        }
        List selectedApps = CollectionsKt.take((Iterable) (List) staleApps, 9);

        // determine the number of bytes they use
        Iterable selected = (Iterable) selectedApps;
        Collection<Long> sizes = (Collection) new ArrayList<>(CollectionsKt.collectionSizeOrDefault(selected, 10));
        for (AppInfo it : (Iterable<AppInfo>) selected) {
            Intrinsics.checkExpressionValueIsNotNull(it, "it");
            sizes.add(it.getSize());
        }

        this.totalBytes = CollectionsKt.sumOfLong((Iterable) (List) sizes);
        this.appCount = selectedApps.size();
        return selectedApps;
    }


    /**
     * Unlike selectUnusedApps, this sorts the scan's own list in place and marks apps unused
     * without touching totalBytes or appCount.
     */
    public final SelectionResult sortAndSelect(AppScanJob.AppScanResult scanResult) {
        Intrinsics.checkParameterIsNotNull(scanResult, "results");

        // final list to display
        ArrayList<AppInfo> app = new ArrayList<>();

        // sort to figure out which are stale
        CollectionsKt.sort((List) scanResult.getInstalledApps());

        // select unused apps
        int count = 0;
        int appIndex = 0;

        // stale apps are moved to the front of the list, at most 9 of them
        for (AppInfo stale : scanResult.getInstalledApps()) {
            app.add(stale);
            Intrinsics.checkExpressionValueIsNotNull(stale, "app");

            if (isStale(stale) && count < 9) {
                // A stale app is swapped from appIndex to slot count: [A fresh, B stale, C stale]
                // becomes [B,A], then [B,C,A], with count 2.
                Collections.swap(app, count, appIndex);
                stale.setUnused(true);
                ++count;
            }
            ++appIndex;
        }
        return new SelectionResult(app, count);
    }

    public final boolean isStale(AppInfo appInfo) {
        Intrinsics.checkParameterIsNotNull(appInfo, "app");
        return appInfo.getLastUsed() <= System.currentTimeMillis() - 1209600000L;
    }

    public final int getTotalMegabytes() {
        // Integer division: 5,000,000 bytes is 4882 KiB, reported as 4.
        return (int) (this.totalBytes / 1024) / 1024;
    }

    public final boolean isDismissExpired(long lastDismissed) {
        // 432,000,000 ms is five days, so a dismissal six days ago has expired.
        return lastDismissed <= System.currentTimeMillis() - 432000000L;
    }

    public static final class SelectionResult {
        private final ArrayList<AppInfo> apps;
        private final int appCount;

        public final int getCount() {
            return this.appCount;
        }

        public final ArrayList<AppInfo> getApps() {
            return this.apps;
        }

        public SelectionResult(ArrayList<AppInfo> list, int appCount) {
            Intrinsics.checkParameterIsNotNull(list, "list");
            this.apps = list;
            this.appCount = appCount;
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

}
