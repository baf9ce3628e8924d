package unnamed;

import java.io.DataInputStream;
import java.util.Date;
import java.util.Map;

public interface Report {

    public int getReportType();

    /**
     * Must run before the stream, length or callback methods. Returns false when nothing was
     * written.
     */
    public boolean generate(EntityStore preferences, Date startTime, Date endTime);

    /**
     * Opens an {@link java.io.InputStream} from which the report content can be read.
     *
     * @return a {@link java.io.InputStream} or {@code null} if the stream cannot or should not be
     * open.
     */
    public DataInputStream openInputStream();

    /**
     * Gets the total size of the report content.
     *
     * @return A {@link Long} value.
     */
    public long getContentLength();

    /**
     * Triggered when a report is about to start its transfer.
     */
    public void onStart();

    /**
     * Returns true only when the server response was accepted and processed.
     */
    public boolean onSuccess(ServerResponseParser response);

    public void onFailure(ServerResponseParser response);

    public void dump();

    public Map<String, String> getHeaders();

    public int getFailureCount();

    public String getReportName();

}
