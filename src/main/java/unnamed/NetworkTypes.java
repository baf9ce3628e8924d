package unnamed;

import android.net.ConnectivityManager;

import java.io.Serializable;

class NetworkTypes implements Serializable {

    /**
     * Check the name against hard-coded list of known networks names and their types.
     *
     * @param name: name of the interface
     * @return network type in String format
     */
    public static String resolveInterfaceType(String name) {
        return resolveInterfaceTypeOrDefault(name, "Mobile");
    }

    /**
     * Prefixes are tested in the order below and the first match wins. Matching is case-sensitive,
     * and a null name throws NullPointerException. Example: "rmnet_data0" gives "Mobile", "tun0"
     * gives "Vpn", and "dummy0" falls through to defaultType with a verbose log.
     */
    public static String resolveInterfaceTypeOrDefault(String name, String defaultType) {
        //WIFI : wlan0, eth0, en0
        //WIFI-P2P : p2p0
        //CELL : rmnet0, ccmni0
        //LOOPBACK : lo
        //VPN : sit0, tunl0, ip6tnl0, tun0
        if (name.startsWith("wlan") || name.startsWith("eth") || name.startsWith("en")) {
            return "Wifi";
        } else if (name.startsWith("p2p")) {
            return "WifiLink";
        } else if (name.startsWith("rmnet") || name.startsWith("ccmni")) {
            return "Mobile";
        } else if (name.startsWith("lo")) {
            return "LoopBack";
        } else if (name.startsWith("sit") || name.startsWith("tunl")
                || name.startsWith("ip6tnl") || name.startsWith("tun")) {
            return "Vpn";
        } else {
            TbirdLogger.logVerbose("NwkInterfaceTypeEnum",
                    "Couldn't find a network type for " + name + ". Default it to " + defaultType);
            return defaultType;
        }
    }

    /**
     * Get the traffic type name corresponding to networkType
     *
     * @param networkType: integer representing network-type
     * @return network type in String format
     */
    public static String getInterfaceTypeName(int networkType) {
        // Unknown types fall back to "Mobile", the same as TYPE_MOBILE.
        String str = "Mobile";
        switch (networkType) {
            case ConnectivityManager.TYPE_WIFI:
                str = "Wifi";
                break;
            case ConnectivityManager.TYPE_MOBILE:
                str = "Mobile";
                break;
            case ConnectivityManager.TYPE_BLUETOOTH:
                str = "Bluetooth";
                break;
            case 13: // Wi-Fi P2P
                str = "WifiLink";
                break;
            case ConnectivityManager.TYPE_VPN:
                str = "Vpn";
                break;
            default:
                str = "Mobile";
                break;
        }

        return str;
    }
}
