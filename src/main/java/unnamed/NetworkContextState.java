/*
 * Plain mutable holder of the latest SIM, mobile network, Wi-Fi and tethering readings. Every
 * field has a getter and setter with no checks, so any value, null included, is accepted.
 * Primitive flags start false and strings start null until a setter runs. getSimOperator derives a
 * combined code from the two SIM parts, and toString prints only the connection flags and network
 * type. Nothing here is synchronized, so a writer and readers on different threads must coordinate
 * themselves.
 */
package unnamed;

import com.lorsatia.tbird.core.engine.persistentStore.entities.NetworkType;

/**
 * Live SIM, mobile, Wi-Fi and tethering state kept by NetworkContextMonitor. Roaming is null until
 * a live value is known.
 */
public class NetworkContextState {
    private String subscriberId;
    private String phoneNumber;
    private boolean simAvailable;
    /**
     * Kept as strings so that getSimOperator's concatenation keeps leading zeros; an MNC of "01"
     * stays two digits.
     */
    private String simMcc;
    private String simMnc;
    private String simOperatorName;
    private String simCountryIso;
    /**
     * Store entity type, so the value can be saved as it is without conversion.
     */
    private NetworkType networkType;
    private String networkOperatorName;
    private boolean mobileConnected;
    /**
     * Codes of the serving network, held apart from the SIM's pair; the two can differ, and
     * getSimOperator uses only the SIM's pair.
     */
    private String networkMcc;
    private String networkMnc;
    private String networkCountryIso;
    /**
     * Boxed so that null can mean that no live value is known yet, as opposed to a known false.
     */
    private Boolean roaming;
    private String wifiBssid;
    private String wifiSsid;
    private boolean wifiHotspot;
    private boolean wifiConnected;
    /**
     * Each tether flag is set independently of its interface name, and nothing here keeps a flag
     * and its name consistent.
     */
    private boolean usbTethered;
    private String usbTetherInterface;
    private boolean wifiTethered;
    private String wifiTetherInterface;

    public String getSubscriberId() {
        return subscriberId;
    }

    public void setSubscriberId(String subscriberId) {
        this.subscriberId = subscriberId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public boolean isSimAvailable() {
        return simAvailable;
    }

    public void setSimAvailable(boolean simAvailable) {
        this.simAvailable = simAvailable;
    }

    public String getSimMcc() {
        return simMcc;
    }

    public void setSimMcc(String simMcc) {
        this.simMcc = simMcc;
    }

    public String getSimMnc() {
        return simMnc;
    }

    public void setSimMnc(String simMnc) {
        this.simMnc = simMnc;
    }

    public String getSimOperatorName() {
        return simOperatorName;
    }

    public void setSimOperatorName(String simOperatorName) {
        this.simOperatorName = simOperatorName;
    }

    public String getSimCountryIso() {
        return simCountryIso;
    }

    public void setSimCountryIso(String simCountryIso) {
        this.simCountryIso = simCountryIso;
    }

    public NetworkType getNetworkType() {
        return networkType;
    }

    public void setNetworkType(NetworkType networkType) {
        this.networkType = networkType;
    }

    public String getNetworkOperatorName() {
        return networkOperatorName;
    }

    public void setNetworkOperatorName(String networkOperatorName) {
        this.networkOperatorName = networkOperatorName;
    }

    public boolean isMobileConnected() {
        return mobileConnected;
    }

    public void setMobileConnected(boolean mobileConnected) {
        this.mobileConnected = mobileConnected;
    }

    public String getNetworkMcc() {
        return networkMcc;
    }

    public void setNetworkMcc(String networkMcc) {
        this.networkMcc = networkMcc;
    }

    public String getNetworkMnc() {
        return networkMnc;
    }

    public void setNetworkMnc(String networkMnc) {
        this.networkMnc = networkMnc;
    }

    public String getNetworkCountryIso() {
        return networkCountryIso;
    }

    public void setNetworkCountryIso(String networkCountryIso) {
        this.networkCountryIso = networkCountryIso;
    }

    /**
     * Returns null until setRoaming stores a value; unboxing the result straight into a boolean
     * would throw a NullPointerException.
     */
    public Boolean getRoaming() {
        return roaming;
    }

    /**
     * Passing null puts roaming back to unknown.
     */
    public void setRoaming(Boolean roaming) {
        this.roaming = roaming;
    }

    public String getWifiBssid() {
        return wifiBssid;
    }

    public void setWifiBssid(String wifiBssid) {
        this.wifiBssid = wifiBssid;
    }

    public String getWifiSsid() {
        return wifiSsid;
    }

    public void setWifiSsid(String wifiSsid) {
        this.wifiSsid = wifiSsid;
    }

    public boolean isWifiHotspot() {
        return wifiHotspot;
    }

    public void setWifiHotspot(boolean wifiHotspot) {
        this.wifiHotspot = wifiHotspot;
    }

    public boolean isWifiConnected() {
        return wifiConnected;
    }

    public void setWifiConnected(boolean wifiConnected) {
        this.wifiConnected = wifiConnected;
    }

    public boolean isUsbTethered() {
        return usbTethered;
    }

    public void setUsbTethered(boolean usbTethered) {
        this.usbTethered = usbTethered;
    }

    public String getUsbTetherInterface() {
        return usbTetherInterface;
    }

    public void setUsbTetherInterface(String usbTetherInterface) {
        this.usbTetherInterface = usbTetherInterface;
    }

    public boolean isWifiTethered() {
        return wifiTethered;
    }

    public void setWifiTethered(boolean wifiTethered) {
        this.wifiTethered = wifiTethered;
    }

    public String getWifiTetherInterface() {
        return wifiTetherInterface;
    }

    public void setWifiTetherInterface(String wifiTetherInterface) {
        this.wifiTetherInterface = wifiTetherInterface;
    }

    /**
     * SIM MCC and MNC together, as TelephonyManager.getSimOperator gives them.
     */
    public String getSimOperator() {
        // Example: simMcc "310" and simMnc "260" give "310260". If either part is missing, the
        // result is null rather than a half code.
        return (simMcc == null || simMnc == null) ? null : simMcc + simMnc;
    }

    @Override
    public String toString() {
        // Leaves out the subscriber id, phone number, operator names and Wi-Fi names, so the text
        // carries only the flags and the network type.
        return "NetworkContextState{mobileConnected=" + mobileConnected + ", wifiConnected=" + wifiConnected
                + ", roaming=" + roaming + ", networkType=" + networkType + ", simAvailable=" + simAvailable
                + ", usbTethered=" + usbTethered + ", wifiTethered=" + wifiTethered + "}";
    }
}
