package com.ralrinix.crewattendance;

/**
 * Defers MainActivity work until e() is called; action picks the task, and any code above 3 stops
 * monitoring.
 */
public final class MainActivityValueSupplier implements R0.a_2 {
    public final int action;
    public final MainActivity activity;

    public MainActivityValueSupplier(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final Object e() {
        switch (action) {
            case 0:
                return MainActivity.performSignOut(activity);
            case 1:
                return MainActivity.refreshSession(activity);
            case 2:
                return MainActivity.loadWorkspace(activity);
            case 3:
                return MainActivity.startMonitoring(activity);
            default:
                return MainActivity.stopMonitoring(activity);
        }
    }
}
