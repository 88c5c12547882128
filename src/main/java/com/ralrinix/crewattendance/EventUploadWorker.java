/*
 * Background work that uploads one attendance event for a session to the server. It reads the
 * session, type, time and position from its input data, falling back to the SecureStore for the
 * session, builds a JSON payload and sends it with ApiClient. If the reply carries an
 * exit_request, its id is saved and the exit alert is shown. The outcome is success, a retry for
 * 5xx, 429 or non-API errors, or failure for other API errors and missing input.
 */
package com.ralrinix.crewattendance;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.time.Instant;

import org.json.JSONObject;

public final class EventUploadWorker extends Worker {
   public EventUploadWorker(Context context, WorkerParameters params) {
      super(context, params);
   }

   @Override
   public Result doWork() {
      try {
         Context applicationContext = this.getApplicationContext();
         SecureStore securePreferences = new SecureStore(applicationContext);
         String sessionId = this.getInputData().getString("session");
         // The input session wins and the stored session is the fallback; with neither, the work
         // fails without retry.
         if (sessionId == null) {
            sessionId = securePreferences.getSessionId();
            if (sessionId == null) {
               return new Result.Failure();
            }
         }

         String type = this.getInputData().getString("type");
         // A missing type fails permanently, since a retry would read the same input.
         if (type == null) {
            return new Result.Failure();
         } else {
            // The work's id is the client event id, so a retried run sends the same id; the event
            // time is the one its sender stamped, else now.
            JSONObject payload = (new JSONObject()).put("client_event_id", this.getId().toString())
               .put("device_id", securePreferences.getDeviceId())
               .put("type", type)
               .put("event_at", Instant.ofEpochMilli(this.getInputData().getLong("event_at", System.currentTimeMillis())).toString());
            // monitoring_interrupted events carry no position; every other type gets latitude,
            // longitude and accuracy.
            if (!type.equals("monitoring_interrupted")) {
               // When the sender gave no position, 0.0 coordinates and a 9999 m accuracy are sent
               // in their place.
               payload.put("latitude", this.getInputData().getDouble("latitude", 0.0));
               payload.put("longitude", this.getInputData().getDouble("longitude", 0.0));
               payload.put("accuracy_m", this.getInputData().getFloat("accuracy", 9999f));
            }

            Result result;
            try {
               Context apiContext = this.getApplicationContext();
               ApiClient api = new ApiClient(apiContext);
               JSONObject body = api.event(sessionId, payload);
               JSONObject exitRequest = body.optJSONObject("exit_request");
               if (exitRequest != null) {
                  // The id is stored before the alert is shown; a reply whose exit_request has no
                  // numeric id throws here and ends in a retry through the general catch below.
                  securePreferences.setExitRequestId(exitRequest.getLong("id"));
                  CrewNotifications notifications = CrewNotifications.INSTANCE;
                  Context notifyContext = this.getApplicationContext();
                  notifications.showExitRequest(notifyContext);
               }

               result = new Result.Success();
            } catch (ApiException apiError) {
               boolean retryable;
               // Maps the status: 503 gives retry, 429 gives retry, 404 or 400 gives failure, so
               // only server-side and rate-limit errors are tried again.
               if (apiError.getStatus() >= 500) {
                  retryable = true;
               } else if (apiError.getStatus() == 429) {
                  retryable = true;
               } else {
                  retryable = false;
               }

               result = retryable ? new Result.Retry() : new Result.Failure();
            } catch (Exception error) {
               // Any other exception from sending or handling the reply is treated as temporary
               // and retried.
               result = new Result.Retry();
            }

            return result;
         }
      } catch (Throwable thrown) {
         // Anything thrown outside the inner try, for example while building the payload,
         // propagates unchanged; the throw only ends the method for the type checker, because
         // sneakyThrow never returns.
         throw sneakyThrow(thrown);
      }
   }

   // Rethrows checked exceptions such as JSON errors unchanged
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is erased at run time, so any throwable passes it, while the generic throws
      // clause lets a checked exception leave without being declared or wrapped.
      throw (T) thrown;
   }
}
