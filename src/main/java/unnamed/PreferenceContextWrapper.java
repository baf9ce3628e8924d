/*
 * Context wrapper that returns shared preferences as PreferenceStore instances.
 * LocalBroadcastReceiver uses it to supply a ReceiverContext when the broadcast context is not
 * one.
 */
package unnamed;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import com.weltaza.astro.preference.PreferenceStore;

/**
 * Context wrapper whose shared preferences are returned as PreferenceStore instances.
 */
public class PreferenceContextWrapper extends ContextWrapper implements ReceiverContext {

   @Override
   public SharedPreferences getSharedPreferences(String name, int mode) {
      // Each call builds a new PreferenceStore over the base context's preferences.
      return getAstroPreferences(name, mode);
   }

   public PreferenceContextWrapper(Context base) {
      super(base);
   }

   public PreferenceStore getAstroPreferences(String name, int mode){
      return new PreferenceStore(super.getSharedPreferences(name, mode));
   }
}
