package com.ralrinix.crewattendance;

/**
 * Carries an exception to a UI error display: 0 shows the workspace error, and any other code
 * shows the request error.
 */
public final class MainActivityErrorRunnable implements Runnable {
    public final int action;
    public final MainActivity activity;
    public final Exception exception;

    public MainActivityErrorRunnable(MainActivity activity, Exception exception, int action) {
        this.action = action;
        this.activity = activity;
        this.exception = exception;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                MainActivity.showWorkspaceError(activity, exception);
                return;
            default:
                MainActivity.showRequestError(activity, exception);
                return;
        }
    }
}
