package com.ralrinix.crewattendance;

/**
 * Posts UI updates for MainActivity by action code; any code above 5 runs the web view's
 * page-loaded handling.
 */
public final class MainActivityRunnable implements Runnable {
    public final int action;
    public final MainActivity activity;

    public MainActivityRunnable(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                MainActivity.showWorkspaceLoading(activity);
                return;
            case 1:
                MainActivity.hideWorkspaceLoading(activity);
                return;
            case 2:
                MainActivity.showMonitoringStarted(activity);
                return;
            case 3:
                MainActivity.showMonitoringStopped(activity);
                return;
            case 4:
                MainActivity.showExitRequestSent(activity);
                return;
            case 5:
                MainActivity.showSignedOut(activity);
                return;
            default:
                MainActivity$configureWebView$2.onPageLoaded(activity);
                return;
        }
    }
}
