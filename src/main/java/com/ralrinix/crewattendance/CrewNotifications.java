/*
 * Builds and posts the app's two notifications: a low-importance ongoing one while an office shift
 * is monitored and a high-importance alert asking for a reason after an office exit.
 * createChannels needs to run first so both channel ids exist; CrewApplication does this at
 * startup. Both notifications open MainActivity when tapped and are posted only when the
 * notification permission allows it. showActive and stopActive share ACTIVE_ID, so stopping
 * removes exactly what showing posted.
 */
package com.ralrinix.crewattendance;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

public final class CrewNotifications {
   /**
    * Shared by showActive and stopActive; a repeated showActive replaces the posted notification
    * instead of adding a second one.
    */
   public static final int ACTIVE_ID = 2101;
   /**
    * Changing one of these ids would register a new channel beside the old one rather than rename
    * it.
    */
   private static final String CHANNEL_ACTIVE = "crew_monitoring_active";
   private static final String CHANNEL_ALERT = "crew_exit_alerts";
   public static final CrewNotifications INSTANCE = new CrewNotifications();

   private CrewNotifications() {
   }

   /**
    * Posting is skipped without any signal when permission is missing, so callers cannot tell
    * whether anything was shown.
    */
   private final void notifyIfAllowed(Context context, int id, Notification notification) {
      // Android 13+ only posts when the runtime notification permission is granted
      if (Build.VERSION.SDK_INT < 33
         || ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
         NotificationManagerCompat.from(context).notify(id, notification);
      }
   }

   /**
    * Calling this again with the same ids does not duplicate channels; an existing channel keeps
    * the importance it already has.
    */
   public final void createChannels(Context context) {
      NotificationManager manager = context.getSystemService(NotificationManager.class);
      NotificationChannel active = new NotificationChannel(
         CHANNEL_ACTIVE, "Work monitoring", NotificationManager.IMPORTANCE_LOW);
      active.setDescription("Visible while an office shift is being monitored");
      manager.createNotificationChannel(active);
      manager.createNotificationChannel(
         new NotificationChannel(CHANNEL_ALERT, "Office exit alerts", NotificationManager.IMPORTANCE_HIGH));
   }

   public final void showActive(Context context) {
      // Request code 1 keeps this PendingIntent separate from the exit alert's, which targets the
      // same activity with code 2; FLAG_UPDATE_CURRENT refreshes an existing one and
      // FLAG_IMMUTABLE keeps its intent from being filled in by whoever fires it.
      PendingIntent pendingIntent = PendingIntent.getActivity(
         context, 1, new Intent(context, MainActivity.class),
         PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
      );
      NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ACTIVE);
      builder.setSmallIcon(android.R.drawable.ic_menu_mylocation);
      builder.setContentTitle("Crew work monitoring active");
      builder.setContentText("Office boundary monitoring will stop at clock-out or shift end.");
      // Ongoing means the user cannot swipe it away; it stays until stopActive cancels ACTIVE_ID.
      builder.setOngoing(true);
      builder.setContentIntent(pendingIntent);
      Notification notification = builder.build();
      notifyIfAllowed(context, ACTIVE_ID, notification);
   }

   public final void showExitRequest(Context context) {
      PendingIntent pendingIntent = PendingIntent.getActivity(
         context, 2, new Intent(context, MainActivity.class),
         PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
      );
      NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ALERT);
      builder.setSmallIcon(android.R.drawable.ic_dialog_alert);
      builder.setContentTitle("Office exit needs a reason");
      builder.setContentText("Open Crew and tell your supervisor why you left the office.");
      // Auto-cancel removes the alert once the user taps it.
      builder.setAutoCancel(true);
      builder.setContentIntent(pendingIntent);
      Notification notification = builder.build();
      // Id 2102 differs from ACTIVE_ID, so the alert shows beside the monitoring notice and a
      // newer alert replaces an older one.
      notifyIfAllowed(context, 2102, notification);
   }

   /**
    * Cancels only the monitoring notice; a posted exit alert stays.
    */
   public final void stopActive(Context context) {
      NotificationManagerCompat.from(context).cancel(ACTIVE_ID);
   }
}
