package com.ralrinix.crewattendance;

/**
 * Posts UI steps for MainActivity by action code: 0 shows the workspace, 1 shows attendance, 2
 * refreshes, 3 opens the workspace, 4 shows the location help, 5 shows the login screen, and any
 * other code asks for the clock-in location.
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
                activity.showWorkspace();
                return;
            case 1:
                activity.showAttendance();
                return;
            case 2:
                activity.refresh();
                return;
            case 3:
                activity.openWorkspace();
                return;
            case 4:
                activity.showLocationHelp();
                return;
            case 5:
                activity.renderSignedIn(false);
                return;
            default:
                activity.explainAndRequestClockInLocation();
                return;
        }
    }
}
