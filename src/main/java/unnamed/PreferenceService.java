/*
 * Abstract service that returns shared preferences as PreferenceStore instances and serves as a
 * ReceiverContext.
 */
package unnamed;

import android.app.Service;
import android.content.SharedPreferences;

import com.weltaza.astro.preference.PreferenceStore;

/**
 * Service whose shared preferences are returned as PreferenceStore instances.
 */
public abstract class PreferenceService extends Service implements ReceiverContext {
   @Override
   public SharedPreferences getSharedPreferences(String name, int mode) {
      // Each call returns a new PreferenceStore wrapping the platform preferences for the same
      // name and mode.
      return getAstroPreferences(name, mode);
   }

   public PreferenceStore getAstroPreferences(String name, int mode){
      return new PreferenceStore(super.getSharedPreferences(name, mode));
   }
}
