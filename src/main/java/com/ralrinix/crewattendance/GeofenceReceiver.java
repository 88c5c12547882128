package com.ralrinix.crewattendance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkContinuation;
import androidx.work.WorkManager;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Turns geofence transitions into upload work, and on exit also schedules a delayed location
 * check.
 */
public final class GeofenceReceiver extends BroadcastReceiver {
   @Override
   public void onReceive(Context context, Intent intent) {
      GeofencingEvent event = GeofencingEvent.fromIntent(intent);
      if (event == null) {
         return;
      }

      int eventError = event.getErrorCode();
      // Proceeds only when the event reports no error code.
      if (-1 != eventError) {
         return;
      }

      SecureStore securePrefs = new SecureStore(context);
      String sessionId = securePrefs.getSessionId();
      // Events outside an active session are ignored.
      if (sessionId == null) {
         return;
      }

      Location loc = event.getTriggeringLocation();
      if (loc == null) {
         return;
      }

      WorkManager wm = WorkManager.getInstance(context);
      int transition = event.getGeofenceTransition();
      String eventType;
      // Transition 2 is exit; every other transition is sent as an enter.
      if (transition == Geofence.GEOFENCE_TRANSITION_EXIT) {
         eventType = "geofence_exit";
      } else {
         eventType = "geofence_enter";
      }

      LinkedHashMap<String, Object> map = new LinkedHashMap<>();
      map.put("session", sessionId);
      map.put("type", eventType);
      map.put("latitude", loc.getLatitude());
      map.put("longitude", loc.getLongitude());
      map.put("accuracy", loc.getAccuracy());
      map.put("event_at", System.currentTimeMillis());
      Data inputData = new Data.Builder().putAll(map).build();
      OneTimeWorkRequest upload = (new OneTimeWorkRequest.Builder(EventUploadWorker.class)).setInputData(inputData).build();
      // One tag per session on the exit verification, so an enter can cancel it and no upload.
      String checkTag = "crew-office-exit-" + sessionId;
      if (transition != Geofence.GEOFENCE_TRANSITION_EXIT) {
         // re-entering the office drops any pending exit verification
         wm.cancelAllWorkByTag(checkTag);
         // The enter upload is plain work, so later cancelling the tag does not remove it.
         wm.enqueue(upload);
      } else {
         LinkedHashMap<String, Object> verifyMap = new LinkedHashMap<>();
         verifyMap.put("session", sessionId);
         Data verifyData = new Data.Builder().putAll(verifyMap).build();
         // Verification runs after the stored grace period in minutes and gets only the session
         // id.
         OneTimeWorkRequest verify = (new OneTimeWorkRequest.Builder(VerifyLocationWorker.class))
            .setInitialDelay(securePrefs.getGraceMinutes(), TimeUnit.MINUTES)
            .setInputData(verifyData)
            .addTag(checkTag)
            .build();
         // Cancelling the tag drops an earlier pending verification, so repeated exits restart the
         // grace period; earlier exit uploads stay.
         wm.cancelAllWorkByTag(checkTag);
         WorkContinuation root = wm.beginWith(upload);
         // Verification starts only after the exit upload succeeds.
         WorkContinuation continuation = root.then(verify);
         continuation.enqueue();
      }

   }
}
