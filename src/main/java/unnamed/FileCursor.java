/*
 * A matrix cursor of file rows that also serves as a job result, exposing the listed URI through
 * its extras bundle.
 */
package unnamed;

import android.database.MatrixCursor;
import android.os.Bundle;

import com.weltaza.astro.jobs.JobResult;

public class FileCursor extends MatrixCursor implements FileCursorContract, JobResult {

    String uri;
    Bundle extras;

    public FileCursor(String[] columnNames) {
        super(columnNames);
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    @Override
    public Bundle getExtras() {
        // The bundle is built on the first call with the URI set at that moment, so a later setUri
        // is not reflected.
        if (extras == null) {
            extras = new Bundle();
            extras.putString("uri", uri);
        }
        return extras == null ? Bundle.EMPTY : extras;
    }
}
