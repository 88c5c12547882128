package com.ralrinix.crewattendance;

import android.view.View;

/**
 * One listener class serves several buttons; the action code chooses the MainActivity handler, and
 * any code above 4 signs out.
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
                MainActivity.handleReasonClick(activity, view);
                return;
            case 1:
                MainActivity.onStartMonitoringClick(activity, view);
                return;
            case 2:
                MainActivity.onStopMonitoringClick(activity, view);
                return;
            case 3:
                MainActivity.onExitRequestClick(activity, view);
                return;
            case 4:
                MainActivity.onRetryClick(activity, view);
                return;
            default:
                MainActivity.onSignOutClick(activity, view);
                return;
        }
    }
}
