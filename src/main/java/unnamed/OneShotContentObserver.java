/*
 * Wraps a listener so it runs at most once. The first change notification unregisters the observer
 * from the resolver it was built with, then hands the Uri to the listener. The caller does the
 * registering, and callbacks arrive on the given Handler's thread.
 */
package unnamed;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

/**
 * One-shot observer for content Uri.
 *
 * It unregisters itself immediately when the observer gets the content change notification.
 */
public class OneShotContentObserver extends ContentObserver {

    /**
     * Listener interface.
     */
    public interface OnChangeListener {
        /**
         * Called when the observed content changes
         *
         * @param uri the changed Uri, or null if it is not known
         */
        void onChanged(Uri uri);
    }

    OneShotContentObserver(Handler handler, ContentResolver contentResolver,
                           OnChangeListener l) {
        super(handler);
        listener = l;
        mContentResolver = contentResolver;
    }

    @Override
    public void onChange(boolean selfChange) {
        // A notification without a Uri is routed to the two-argument form with null, so both paths
        // unregister and fire the listener only once.
        onChange(selfChange, null);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        // The change listener will be called once. Revoke it because we don't need it for the future.
        mContentResolver.unregisterContentObserver(this);

        if (listener != null) {
            listener.onChanged(uri);
        }
        // Clearing the listener means a notification queued before unregistering cannot call it a
        // second time.
        listener = null;
    }

    private OnChangeListener listener;
    private ContentResolver mContentResolver;
}
