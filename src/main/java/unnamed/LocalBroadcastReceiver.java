package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Broadcast receiver that is registered with the local broadcast manager, so the broadcasts stay
 * inside this process. Registered receivers are identified by their instance, so keep a reference
 * to the instance passed to the register call.
 */
public abstract class LocalBroadcastReceiver extends BroadcastReceiver {

   /**
    * Sends the given intent locally. This intent will be handled by all the LocalBroadcastReceivers
    * registered to receive it.
    * @param context context of the caller.
    * @param localIntent The intent to broadcast.
    */
   public static void sendLocalBroadcast(Context context, Intent localIntent) {
      LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
   }

   public static void registerLocalReceiver(Context context, LocalBroadcastReceiver receiver,
          IntentFilter filter) {
      LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
   }

   public static void unregisterLocalReceiver(Context context, LocalBroadcastReceiver receiver) {
      LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
   }

   /**
    * Final, so subclasses take broadcasts through onReceiveIntent, which is always given a
    * ReceiverContext.
    */
   @Override
   public final void onReceive(Context context, Intent intent) {
      ReceiverContext receiverContext;
      if (context instanceof ReceiverContext) {
         receiverContext = (ReceiverContext) context;
      } else {
         // A plain Context is wrapped, so getSharedPreferences on it still gives a
         // PreferenceStore.
         receiverContext = new PreferenceContextWrapper(context);
      }
      onReceiveIntent(receiverContext, intent);
   }

   protected abstract void onReceiveIntent(ReceiverContext context, Intent intent);
}
