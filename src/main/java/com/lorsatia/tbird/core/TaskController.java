package com.lorsatia.tbird.core;

import android.content.Intent;

public interface TaskController {
    void dispatchCommand(Intent intent);

    boolean isRunning();

    /**
     * DefaultTaskController forwards this with -1 as the int argument.
     */
    boolean schedule(JobHost jobHost, boolean z);

    boolean schedule(JobHost jobHost, boolean z, int i);

    void stop();
}
