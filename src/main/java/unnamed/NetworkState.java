/*
 * Read-only view of network state plus one command. requestNetworkRefresh asks the monitor to
 * refresh. The getters return the last known mobile network, subscriber and Wi-Fi entities, the
 * connection and tethering flags, and the SIM operator values.
 */
package unnamed;

import android.net.NetworkInfo;

import com.lorsatia.tbird.core.engine.persistentStore.entities.MobileNetwork;
import com.lorsatia.tbird.core.engine.persistentStore.entities.MobileSubscriber;
import com.lorsatia.tbird.core.engine.persistentStore.entities.NetworkType;
import com.lorsatia.tbird.core.engine.persistentStore.entities.WifiNetwork;

/**
 * Network monitor as the engine's other parts see it (NetworkContextMonitor, monitor 1).
 */
public interface NetworkState extends EventMonitor {
    /**
     * Returns nothing; callers read the getters afterward, and the interface promises nothing
     * about when new values appear.
     */
    void requestNetworkRefresh();

    MobileNetwork getLastNetwork();

    MobileNetwork getLastSubscriber();

    MobileSubscriber getLastMobileSubscriber();

    WifiNetwork getLastWifiNetwork();

    NetworkType getNetworkType();

    NetworkInfo getNetworkInfo();

    boolean isWifiConnected();

    boolean isMobileConnected();

    boolean isConnected();

    boolean isUsbTethered();

    boolean isWifiTethered();

    String getUsbTetherInterface();

    String getWifiTetherInterface();

    String getSimOperator();

    String getSimOperatorName();

    boolean isRoamingOnMobile();

    boolean isMobileRoaming();

    boolean isBusy();
}
