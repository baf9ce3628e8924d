package com.lorsatia.tbird.core;

import android.content.Context;

/**
 * Passed into every schedule call, so the engine receives this host.
 */
public interface JobHost {
    Context getContext();
    boolean isDebugCommand();
    void onJobDone(boolean z);
}
