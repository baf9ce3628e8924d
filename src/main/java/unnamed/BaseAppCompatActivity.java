/*
 * Base AppCompat activity that wraps every shared-preferences lookup in a new PreferenceStore,
 * reports start and stop to the ASTRO application object, and holds the current support action
 * mode. startSupportActionMode stores the mode it starts, and finishActionMode ends it later on
 * the application handler.
 */
package unnamed;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;

import com.weltaza.astro.ASTRO;
import com.weltaza.astro.preference.PreferenceStore;

/**
 * Base AppCompat activity whose shared preferences are returned as PreferenceStore instances and
 * which keeps track of the current action mode.
 */
public class BaseAppCompatActivity extends AppCompatActivity implements ReceiverContext {

   protected ActionMode actionMode;

   @Override
   public SharedPreferences getSharedPreferences(String name, int mode) {
      // Each call wraps the platform preferences in a new PreferenceStore, so any code that calls
      // getSharedPreferences receives that type.
      return getAstroPreferences(name, mode);
   }

   public PreferenceStore getAstroPreferences(String name, int mode) {
      return new PreferenceStore(super.getSharedPreferences(name, mode));
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      AppLog.verbose(this, "onCreate");
      super.onCreate(savedInstanceState);
   }

   @Override
   protected void onStart() {
      AppLog.verbose(this, "onStart");
      super.onStart();
      // Called after super.onStart(); onStop reports activityStopped the same way.
      ASTRO.getInstance().activityStarted(this);
   }

   @Override
   protected void onResume() {
      AppLog.verbose(this, "onResume");
      super.onResume();
   }

   @Override
   public ActionMode startSupportActionMode(ActionMode.Callback callback) {
      ActionMode actionMode = super.startSupportActionMode(callback);
      if (actionMode != null) {
         actionMode.invalidate();
      }
      // Stores the result even when it is null, which clears any earlier action mode.
      setActionMode(actionMode);
      return actionMode;
   }

   @Override
   protected void onStop() {
      AppLog.verbose(this, "onStop");
      super.onStop();
      ASTRO.getInstance().activityStopped(this);
   }

   @Override
   protected void onDestroy() {
      AppLog.verbose(this, "onDestroy");
      super.onDestroy();
   }

   public void setActionMode(ActionMode mode) {
      this.actionMode = mode;
   }

   public ActionMode getActionMode() {
      return actionMode;
   }

   /**
    * The finish is posted to the application handler, so it runs after the current message. The
    * action mode field is read only at that later time.
    */
   public void finishActionMode() {
      ASTRO.getInstance()
              .getHandler()
              .post(
                      new Runnable() {
                         @Override
                         public void run() {
                            if (actionMode != null) {
                               actionMode.finish();
                               actionMode = null;
                            }
                         }
                      });
   }

}
