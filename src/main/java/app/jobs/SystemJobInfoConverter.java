/*
 * Holds what job conversion needs: a clock, a persisted flag and a component name for
 * WorkManager's SystemJobService, each set once in the constructor.
 */
package app.jobs;

import android.content.ComponentName;
import android.content.Context;

import androidx.work.Clock;
import androidx.work.Logger;
import androidx.work.impl.background.systemjob.SystemJobService;

public final class SystemJobInfoConverter {
   public static final String TAG = Logger.tagWithPrefix("SystemJobInfoConverter");
   public final ComponentName componentName;
   public final boolean persisted;
   public final Clock clock;

   public SystemJobInfoConverter(Context context, Clock clock, boolean persisted) {
      this.clock = clock;
      Context applicationContext = context.getApplicationContext();
      // ComponentName takes its package from the application context, so the name points at this
      // app's own copy of the service.
      this.componentName = new ComponentName(applicationContext, SystemJobService.class);
      this.persisted = persisted;
   }
}
