/*
 * WifiNetwork is one row of the wifi_network table, naming an access point by BSSID and SSID with
 * a public flag; Usage rows point to it through wifi_network_id.
 */
package com.lorsatia.tbird.core.engine.persistentStore.entities;

import unnamed.Column;
import unnamed.Table;

@Table(tableName = "wifi_network")
public class WifiNetwork {
    @Column(columnName = "id", primaryKey = true)
    private int mId;

    /**
     * Both bssid and ssid are declared non-nullable, so set them before the row is stored.
     */
    @Column(columnName = "bssid", nullable = false)
    private String bssid;

    @Column(columnName = "ssid", nullable = false)
    private String ssid;

    @Column(columnName = "is_public")
    private boolean isPublic;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public void setPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }
}
