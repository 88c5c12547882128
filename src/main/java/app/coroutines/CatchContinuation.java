/*
 * Carries a FlowOperator collect call's pending flow, collector and last value across suspensions;
 * resuming stores the value, flags the label and re-enters the owner's collect with a null
 * collector and this continuation.
 */
package app.coroutines;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CatchContinuation extends ContinuationImpl {
   public Object value;
   public int label;
   public Object pendingFlow;
   public FlowCollector collector;
   public final FlowOperator owner;

   public CatchContinuation(FlowOperator owner, Continuation completion) {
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
