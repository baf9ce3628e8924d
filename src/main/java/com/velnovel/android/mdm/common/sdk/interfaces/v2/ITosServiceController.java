/*
 * Declares synchronous terms-of-service acceptance, optionally triggering auto-deploy, and
 * cancelling its notification.
 */
package com.velnovel.android.mdm.common.sdk.interfaces.v2;

public interface ITosServiceController {

	void syncAcceptTermsOfService(boolean triggerAutoDeploy);

	void syncCancelAcceptTosNotification();

}
