package com.lorsatia.tbird.core;

import android.content.Intent;

import unnamed.Engine;
import unnamed.EngineConfig;

public class DefaultTaskController implements TaskController{

    /**
     * Handed unchanged to the engine on every schedule call.
     */
    private EngineConfig jobQueue;


    public DefaultTaskController(EngineConfig jobQueue) {
        this.jobQueue = jobQueue;
    }

    @Override
    public void dispatchCommand(Intent intent) {
        getScheduler().handleIntent(intent);
    }

    @Override
    public boolean schedule(JobHost jobHost, boolean b) {
       // Passes -1 as the int argument, so both overloads share one engine path.
       return getScheduler().schedule(jobHost,this.jobQueue,b,-1);
    }

    @Override
    public boolean schedule(JobHost jobHost, boolean b, int i) {
        return getScheduler().schedule(jobHost,this.jobQueue,b,i);
    }

    @Override
    public void stop() {
        getScheduler().stop();
    }

    @Override
    public boolean isRunning() {
        // Reports the engine's isEnabled state, not whether a job is active.
        return getScheduler().isEnabled();
    }

    /**
     * Looked up on each call rather than cached, so every method uses the current instance.
     */
    private Engine getScheduler(){
        return Engine.getInstance();
    }

}
