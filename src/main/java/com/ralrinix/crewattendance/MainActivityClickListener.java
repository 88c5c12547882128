package com.ralrinix.crewattendance;

import android.view.View;

/**
 * One listener class serves the six buttons of onCreate: 0 sends the exit reason, 1 starts
 * monitoring, 2 signs in, 3 shows the workspace, 4 shows attendance, and any other code signs out.
 */
public final class MainActivityClickListener implements View.OnClickListener {
    public final int action;
    public final MainActivity activity;

    public MainActivityClickListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                activity.sendExitReason();
                return;
            case 1:
                activity.ensurePermissionsAndStart();
                return;
            case 2:
                activity.signIn();
                return;
            case 3:
                activity.showWorkspace();
                return;
            case 4:
                activity.showAttendance();
                return;
            default:
                activity.signOut();
                return;
        }
    }
}
