/*
 * Names four carrier ping URL kinds: None, USSD, SMS and TEL.
 */
package com.velnovel.android.mdm.common.sdk.implementation;

public enum PingCarrierUrlType {
    None,
    USSD,
    SMS,
    TEL
}
