package com.ralrinix.crewattendance;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Defers MainActivity work until invoke() is called: 0 signs out, 1 refreshes, 2 opens the
 * workspace, 3 starts monitoring, and any other code sends the exit reason.
 */
public final class MainActivityValueSupplier implements Function0 {
    public final int action;
    public final MainActivity activity;

    public MainActivityValueSupplier(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        switch (action) {
            case 0:
                activity.signOut();
                return Unit.INSTANCE;
            case 1:
                activity.refresh();
                return Unit.INSTANCE;
            case 2:
                activity.openWorkspace();
                return Unit.INSTANCE;
            case 3:
                activity.ensurePermissionsAndStart();
                return Unit.INSTANCE;
            default:
                activity.sendExitReason();
                return Unit.INSTANCE;
        }
    }
}
