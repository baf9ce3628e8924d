/*
 * Builds and starts one-shot HTTPS JSON requests on HttpUrlTask, either a GET or a POST that
 * streams a caller-supplied body. Both return the running task, so the caller can cancel it.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Map;

public class SsUrlRequests {
    private static String TAG = "SSURLConnection";

    /**
     * Milliseconds, since HttpUrlTask passes it to the connection's connect and read timeouts;
     * 30000 is 30 seconds for each.
     */
    static int timeout = 30000;

    public static HttpUrlTask sendJsonRequest(String host,
                                            int port,
                                            String scriptPath,
                                            String fileName,
                                            String authKey,
                                            Map<String,String> headers,
                                            ResponseHandler callback) {

        // The scheme is always https, so only the second port is used; passing the same port twice
        // keeps the two in step.
        HttpUrlTask task = new HttpUrlTask( HttpUrlTask.httpsScheme, port, port);
        task.setEndpoint(host, joinPath(scriptPath, fileName), null  );
        task.setSocketTimeout(timeout);
        task.setContentType("application/json; charset=utf-8");
        if ( StringUtils.isNotEmpty(authKey)) {
            task.setAuthorization(authKey);
        }
        task.setHeaders(headers);
        task.send( callback);
        // execute has already queued the work, so the caller gets the task before any callback
        // runs. Cancelling it still lets the request run but routes the result to onFailure, even
        // on status 200.
        return task;
    }

    public static HttpUrlTask sendJsonRequestWithBody(String host,
                                           int port,
                                           String scriptPath,
                                           String fileName,
                                           DataInputStream requestBody,
                                           int bodyLength,
                                           String authKey,
                                           Map<String,String> headers,
                                           ResponseHandler callback) {

        HttpUrlTask task = new HttpUrlTask( HttpUrlTask.httpsScheme, port, port);
        task.setEndpoint(host, joinPath(scriptPath, fileName), null  );
        task.setSocketTimeout(timeout);
        task.setContentType("application/json; charset=utf-8");
        if ( StringUtils.isNotEmpty(authKey)) {
            task.setAuthorization(authKey);
        }

        task.setHeaders(headers);
        task.sendBody(callback, requestBody, bodyLength);
        return task;
    }

    private static String joinPath( String scriptPath, String fileName) {
        // Example: scriptPath "api" and fileName "data.json" give "api/data.json", and HttpUrlTask
        // puts a "/" in front of it when it builds the URL.
        return scriptPath + "/" + fileName;
    }

}
