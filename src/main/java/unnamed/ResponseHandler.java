package unnamed;

import java.util.Arrays;

/**
 * Default handler that only logs; subclasses override the callbacks they need.
 */
public class ResponseHandler
{

    public void onStart() {
        TBIRDLogger.debug("ResponseHandler", "onStart");
    }

    public void onSuccess(int statusCode, byte[] responseBody) {
        // Logs the body as a list of byte numbers, not as text.
        TBIRDLogger.debug("ResponseHandler", "onSuccess. response: " + Arrays.toString( responseBody));
    }

    public void onFailure(int statusCode, byte[] responseBody) {
        TBIRDLogger.debug("ResponseHandler", "onFailure. response: " + Arrays.toString(responseBody));
    }
}
