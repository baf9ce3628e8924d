/*
 * Runs one HTTP or HTTPS GET or POST on an AsyncTask worker thread and reports the outcome to a
 * ResponseHandler. Callers first set the endpoint, timeout and header fields through the
 * package-level setters. They then call send or sendBody, which fix the method and start
 * execution. The setters must come first because performRequest reads the fields only when the
 * task runs. The response body is read as UTF-8 text and handed to the callback as bytes, and
 * onSuccess is reserved for status 200.
 */
package unnamed;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class HttpUrlTask extends AsyncTask {
    private static String TAG = "AsyncHUCTask";
    private static String methodGet = "GET";
    private static String methodPost = "POST";

    private final String scheme;
    /**
     * Only the port matching the scheme is used; the other is ignored.
     */
    private final int httpPort;
    private final int httpsPort;

    private String host = "";
    private String path = "";
    private String query = "";

    private String requestMethod = "";
    private String mContentType = "";
    private String contentEncoding = "";
    private String authorization = "";
    private String apiKey = "";
    private int socketTimeout = 0;
    private DataInputStream requestBody = null;
    private int bodyLength = 0;
    /**
     * Starts empty and stays so unless setHeaders gets a non-empty map.
     */
    private Map<String, String> headers = new HashMap<>();

    public static String httpsScheme = "https";
    public static String httpScheme = "http";

    @Override
    protected Object doInBackground(Object[] params) {
        // send and sendBody pass a ResponseHandler[] as the varargs array, which is why this cast
        // holds; the returned code becomes the task result.
        return performRequest((ResponseHandler[]) params);
    }

    HttpUrlTask(String scheme,
                int httpPort,
                int httpsPort) {

        this.scheme = scheme;
        this.httpPort = httpPort;
        this.httpsPort = httpsPort;
    }


    void setEndpoint(String host, String path, String query) {
        this.host = host;
        this.path = path;
        this.query = query;
    }

    private void setRequestMethod(String method) {
        this.requestMethod = method;
    }


    /**
     * Sets an XML content type.
     */
    void setXmlContentType() {
        this.mContentType = "application/xml; charset=UTF-8";
    }

    void enableDeflate() {
        this.contentEncoding = "deflate";
    }

    void setContentType( String mContentType) { this.mContentType = mContentType;}

    void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    void setAuthorization(String auth) {
        this.authorization = auth;
    }
    void setHeaders( Map<String,String> headers) {
        if ( null != headers && !headers.isEmpty()) {
            // The caller's map is kept by reference, so any entries changed before the task runs
            // are what gets sent.
            this.headers = headers;
        }

    }

    void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void send(ResponseHandler callback) {
        setRequestMethod(methodGet);
        // An AsyncTask can be executed only once, so each HttpUrlTask instance carries a single
        // request.
        this.execute(new ResponseHandler[] { callback });
    }

    void sendBody(ResponseHandler callback, DataInputStream body, int length) {
        setRequestMethod(methodPost);
        this.requestBody = body;
        // bodyLength must equal the number of bytes the stream can supply, because performRequest
        // reads exactly that many.
        this.bodyLength = length;
        this.execute(new ResponseHandler[] { callback });
    }

    protected Integer performRequest(ResponseHandler... responseHandler)
    {
        // The caller gets 400 back, with no callback at all, when the callback is missing, the
        // method is neither GET nor POST, or the scheme is neither http nor https.
        int responseCode = 400; // Bad Request
        ResponseHandler callback = null == responseHandler ? null: responseHandler[0];
        String response  = "";
        if( null == callback ) return responseCode;

        if (StringUtils.equals(methodGet, requestMethod) || StringUtils.equals(methodPost, requestMethod)) {

            if( StringUtils.equals(httpScheme, scheme) || StringUtils.equals(httpsScheme, scheme)) {
                HttpURLConnection connection = null;
                try {
                    String port = String.valueOf(StringUtils.equals(httpScheme, scheme) ? httpPort : httpsPort);
                    // The system property "tbird.server" (a base URL) sends every request to a
                    // replacement server instead of scheme://host:port (see stubs/servers/TbirdServer).
                    String server = System.getProperty("tbird.server");
                    String urlString = (server != null ? server : scheme + "://" + host + ":" + port) + "/" + path;
                    if (!StringUtils.isEmpty(query)) {
                        urlString += "?" + query;
                    }
                    // From here on, -1 stands for a request that never got a readable response; it
                    // stays -1 if opening, writing or reading throws.
                    responseCode = -1;

                    callback.onStart();
                    // openConnection returns null when the URL cannot be opened, and the request
                    // then ends with code -1 through onFailure.
                    connection = openConnection(urlString, socketTimeout);
                    if (connection != null) {
                        connection.setRequestProperty("Connection", "Keep-Alive");

                        if (!StringUtils.isEmpty(contentEncoding)) {
                            connection.addRequestProperty("Content-Encoding", contentEncoding);
                        }

                        if (!StringUtils.isEmpty(mContentType)) {
                            connection.setRequestProperty("Content-Type", mContentType);
                        }

                        if (!StringUtils.isEmpty(apiKey)) {
                            connection.setRequestProperty("Api-key", apiKey);
                        }
                        if (!StringUtils.isEmpty(authorization)) {
                            connection.setRequestProperty("Authorization", authorization);
                        }

                        // Custom headers are set last, so they override any same-named header set
                        // above, such as Content-Type or Authorization.
                        for (Map.Entry<String, String> header : headers.entrySet()) {
                            connection.setRequestProperty(header.getKey(), header.getValue());
                        }

                        if (requestMethod.equals(methodGet)) {
                            connection.setRequestMethod(methodGet);
                            connection.connect();

                        } else {
                            connection.setRequestMethod(methodPost);
                            connection.setDoOutput(true);
                            // Fixed-length streaming sends exactly bodyLength bytes without
                            // buffering the whole body. readFully throws EOFException if the
                            // stream holds fewer bytes, and the catch turns that into code -1.
                            connection.setFixedLengthStreamingMode(bodyLength);
                            connection.connect();
                            byte[] buffer = new byte[bodyLength];
                            this.requestBody.readFully(buffer);
                            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
                            out.write(buffer);
                            out.flush();
                            out.close();
                        }

                        // the status code only counts once the body has been read
                        int statusCode = connection.getResponseCode();
                        // getInputStream throws for statuses of 400 and above, so those requests
                        // keep code -1 and reach onFailure with an empty body.
                        response = readStream(connection.getInputStream());
                        responseCode = statusCode;
                    }
                } catch (Exception e) {
                    TbirdLogger.logError(TAG, "Caught exception during request. e: " + e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }

                // Any status other than 200, such as 201 or 204, goes to onFailure, as does a
                // cancelled task even when the status is 200.
                if( this.isCancelled() || responseCode != 200) {
                    callback.onFailure( responseCode, response.getBytes());
                }
                else {
                    callback.onSuccess( responseCode, response.getBytes());
                }
            }
        } else {
            return responseCode;
        }

        return responseCode;
    }

    private String readStream(InputStream input) throws IOException {
        // Line breaks are dropped: a body of the two lines "a" and "b" comes back as "ab".
        BufferedReader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
        StringBuilder builder = new StringBuilder();
        String line;
        while((line = reader.readLine()) != null) {
            builder.append(line);
        }
        reader.close();
        return builder.toString();
    }

     private HttpURLConnection openConnection(String urlString, int timeout) {
        HttpURLConnection connection = null;

        try
        {
            // The check looks at the start of the URL, so a tbird.server base, not the scheme
            // field, decides which branch runs.
            if (urlString.startsWith(httpsScheme))
            {
                URL url = new URL(urlString);
                connection = (HttpsURLConnection)url.openConnection();
            }
            else
            {
                URL url = new URL(urlString);
                connection = (HttpURLConnection)url.openConnection();
            }

            // The same value limits connecting and each read; the default socketTimeout of 0 means
            // no time limit in HttpURLConnection.
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setDoInput(true);
            connection.setUseCaches(false);
        }
        catch (IOException e)
        {
            // On failure the connection stays null and is returned that way, so the caller can
            // tell.
            TbirdLogger.logError(TAG, "Caught exception when creating connection. e: " + e.getMessage());
        }

        return connection;
    }

}
