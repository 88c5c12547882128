/*
 * Saves a RetryingFlow collect call's pending flow, collector, failure and attempt count across
 * suspensions; on resume it stores the value, flags the label and re-enters the owner's collect
 * with a null collector.
 */
package app.coroutines;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RetryContinuation extends ContinuationImpl {
   public Object value;
   public int label;
   public RetryingFlow pendingFlow;
   public FlowCollector collector;
   public Throwable failure;
   public long attempt;
   public final RetryingFlow owner;

   public RetryContinuation(RetryingFlow owner, ContinuationImpl completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object value) {
      this.value = value;
      // flags a resumed call for the owner's state machine
      this.label |= Integer.MIN_VALUE;
      return this.owner.collect(null, this);
   }
}
