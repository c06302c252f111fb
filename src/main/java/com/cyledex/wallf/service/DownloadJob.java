/*
 * Base class for the jobs a DownloadController hands out, holding the Application and
 * ProxySettings that subclasses use and one ControllerListener. setCompleted(true) and fail queue
 * onComplete or onError through WallFManager's post. The queued code reads the listener only when
 * it runs, calls it, then clears it, so a listener set once gets at most one report. onStart and
 * onFinish are empty hooks.
 */
package com.cyledex.wallf.service;

import android.app.Application;

import com.cyledex.wallf.WallFManager;
import com.cyledex.wallf.settings.ProxySettings;

public abstract class DownloadJob {

    private DownloadController.ControllerListener listener;

    private boolean completed;

    private Application application;
    private ProxySettings settings;

    public DownloadJob(Application application, ProxySettings settings) {

        this.application = application;
        this.settings = settings;
    }

    public void setListener(DownloadController.ControllerListener listener) {
        this.listener = listener;
    }

    public DownloadController.ControllerListener getListener() {
        return listener;
    }

    public Application getApplication() {
        return application;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public ProxySettings getSettings() {
        return settings;
    }

    public void setSettings(ProxySettings settings) {
        this.settings = settings;
    }
    public void onStart(){}

    public void onFinish(){}

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;

        // Setting false only changes the flag and queues nothing. With no listener, completion is
        // recorded but no report is queued.
        if(this.completed && getListener() != null){

            WallFManager.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // An earlier report already told the listener and cleared it.
                    if (getListener() == null) {
                        return;
                    }
                    getListener().onComplete(DownloadJob.this);
                    setListener(null);
                }
            });
        }

    }

    public void fail(final Throwable error) {
        // Failure leaves completed unchanged; only the listener hears of the error.
        if (getListener() != null) {
            WallFManager.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (getListener() == null) {
                        return;
                    }
                    getListener().onError(DownloadJob.this,error);
                    setListener(null);
                }
            });
        }
    }

}
