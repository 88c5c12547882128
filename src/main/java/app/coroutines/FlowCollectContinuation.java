/*
 * Saves a CollectFlow collect call's ScopedCollector and last result across suspensions; on resume
 * it stores the result, flags the label and re-enters the owner's collect with a null collector
 * and itself.
 */
package app.coroutines;

import flowsupport.ScopedCollector;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FlowCollectContinuation extends ContinuationImpl {
   public ScopedCollector scopedCollector;
   public Object result;
   public int label;
   public final CollectFlow owner;

   public FlowCollectContinuation(CollectFlow owner, ContinuationImpl completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // flags a resumed call for the owner's state machine
      this.label |= Integer.MIN_VALUE;
      return this.owner.collect(null, this);
   }
}
