/*
 * Static connection settings: the scheme strings are copied from HttpUrlTask when this class
 * initialises, and BUILD_FLAG is read once from DbVersion at that time.
 */
package unnamed;

public class ServerConfig {

    public static final int BUILD_FLAG = DbVersion.getLatestVersionCode();
    public static final byte[] keyBytes = new byte[] { 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0 };
    public static String httpsScheme = HttpUrlTask.httpsScheme;
    public static String httpScheme = HttpUrlTask.httpScheme;
    public static String xmlPostPath = "mdmserver/xmlpost";
    public static String apiKey = "YOUR_API_KEY";
    /**
     * Body the Wi-Fi probe host answers when nothing intercepts the request.
     */
    public static String expectedWifiTestResponse = "OK";

}
