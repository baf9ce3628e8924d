/*
 * Base callback for HttpUrlTask that only logs. Subclasses override onStart, onSuccess and
 * onFailure, which HttpUrlTask calls on its background thread with the status code and the
 * response bytes.
 */
package unnamed;

import java.util.Arrays;

public class ResponseHandler
{

    public void onStart() {
        TbirdLogger.logDebug("ResponseHandler", "onStart");
    }

    public void onSuccess(int statusCode, byte[] responseBody) {
        TbirdLogger.logDebug("ResponseHandler", "onSuccess. response: " + Arrays.toString( responseBody));
    }

    public void onFailure(int statusCode, byte[] responseBody) {
        TbirdLogger.logDebug("ResponseHandler", "onFailure. response: " + Arrays.toString(responseBody));
    }
}
