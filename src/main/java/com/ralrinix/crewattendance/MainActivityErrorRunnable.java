package com.ralrinix.crewattendance;

/**
 * Carries an exception's message to MainActivity's status line; without a message, 0 falls back to
 * the workspace error and any other code to the request error.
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
        String message = exception.getMessage();
        switch (action) {
            case 0:
                activity.show(message != null ? message : "Crew could not open your workspace.");
                return;
            default:
                activity.show(message != null ? message : "Crew could not complete this request.");
                return;
        }
    }
}
