/*
 * Creates the app's notification channels once per process start, before any activity, service or
 * receiver of the app runs.
 */
package com.ralrinix.crewattendance;

import android.app.Application;

public final class CrewApplication extends Application {
   @Override
   public void onCreate() {
      super.onCreate();
      CrewNotifications.INSTANCE.createChannels(this);
   }
}
