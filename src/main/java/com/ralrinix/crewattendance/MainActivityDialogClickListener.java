package com.ralrinix.crewattendance;

import android.content.DialogInterface;

/**
 * Dialog handler for several dialogs: 0 declines the clock-in location prompt, 1 accepts it, and
 * any other code confirms the exit request.
 */
public final class MainActivityDialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final MainActivity activity;

    public MainActivityDialogClickListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0:
                MainActivity.onClockInLocationDeclined(activity, dialog, which);
                return;
            case 1:
                MainActivity.onClockInLocationAccepted(activity, dialog, which);
                return;
            default:
                MainActivity.onExitRequestConfirmed(activity, dialog, which);
                return;
        }
    }
}
