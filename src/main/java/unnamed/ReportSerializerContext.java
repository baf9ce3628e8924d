/*
 * Interface that a serializer calls back into for the Android context, the inherited cancel check
 * and element values by name.
 */
package unnamed;

import android.content.Context;

/**
 * What a report serializer needs from the engine that builds it: its context, its cancel flag and
 * the values of the device and id elements (guid, osversion, model...).
 */
public interface ReportSerializerContext extends Cancellable {
    Context getContext();

    String getElementValue(String element);
}
