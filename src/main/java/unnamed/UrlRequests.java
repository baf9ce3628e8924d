/*
 * Starts HttpUrlTask requests with a caller-chosen scheme and ports. sendRequest issues a GET with
 * the short timeout. sendRequestWithBody issues a POST with the long timeout, deflate
 * Content-Encoding and an XML content type. Neither method returns the task, so the caller cannot
 * cancel these requests.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Map;

public class UrlRequests {
    private static String TAG = "URLConnection";

    public static String containerPackageHeader = "X-TB-Container-App-Package";
    public static String containerVersionHeader = "X-TB-Container-App-Version";
    public static String sdkVersionHeader = "X-TB-SDK-Version";
    public static String bucketHeader = "X-TB-Bucket";
    public static String guidHeader = "X-TB-Guid";
    public static String checkinsHeader = "X-TB-Checkins";
    public static String reportTypeHeader = "X-TB-Report-Type";
    public static String reportFailuresHeader = "X-TB-Report-Failures";

    public static String countryIsoHeader = "X-Country-ISO";
    public static String simMccHeader = "X-SIM-MCC";
    public static String simMncHeader = "X-SIM-MNC";
    /**
     * Both timeouts are in milliseconds: 360000 is six minutes for body uploads and 10000 is ten
     * seconds for plain requests. Each applies to connecting and to reading separately.
     */
    public static int longTimeout = 360000;
    public static int shortTimeout = 10000;
    public static String apiKeyPrefix = "APIKEY ";
    public static String osPlatformHeader = "X-TB-OS-Platform";
    public static String osVersionHeader = "X-TB-OS-Version";
    public static void sendRequest(String scheme,
                                   String host,
                                   String path,
                                   int httpPort,
                                   int httpsPort,
                                   String query,
                                   String apiKey,
                                   String authKey,
                                   Map<String,String> headers,
                                   ResponseHandler callback) {

        HttpUrlTask task = new HttpUrlTask( scheme, httpPort, httpsPort);
        task.setEndpoint(host, path, query );
        task.setSocketTimeout(shortTimeout);
        if ( StringUtils.isNotEmpty(apiKey)) {
            // Example: apiKey "abc" is sent as the Api-key header value "APIKEY abc".
            task.setApiKey(apiKeyPrefix + apiKey);
        }
        if ( StringUtils.isNotEmpty(authKey)) {
            task.setAuthorization(authKey);
        }
        // A null or empty map leaves the task's own empty map in place. Entries here override
        // same-named headers that the task sets itself, such as Content-Type.
        task.setHeaders(headers);
        task.send( callback);
    }

    public static void sendRequestWithBody(String scheme,
                                           String host,
                                           String path,
                                           int httpPort,
                                           int httpsPort,
                                           String query,
                                           DataInputStream requestBody,
                                           int bodyLength,
                                           String apikey,
                                           String authKey,
                                           Map<String,String> headers,
                                           ResponseHandler callback) {

        HttpUrlTask task = new HttpUrlTask(scheme, httpPort, httpsPort);
        task.setEndpoint(host, path, query);
        task.setSocketTimeout(longTimeout);
        // Only the Content-Encoding header is set; HttpUrlTask writes the body bytes unchanged, so
        // requestBody must already be in that encoding.
        task.enableDeflate();
        task.setXmlContentType();
        if ( StringUtils.isNotEmpty(apikey)) {
            task.setApiKey(apiKeyPrefix + apikey);
        }
        if ( StringUtils.isNotEmpty(authKey)) {
            task.setAuthorization(authKey);
        }

        task.setHeaders(headers);
        // bodyLength must match the bytes available in requestBody, because the task reads exactly
        // that many. A shorter stream ends the request with code -1 through onFailure.
        task.sendBody(callback, requestBody, bodyLength);

    }

}
