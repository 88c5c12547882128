/*
 * Saves a FlowOperator collect call's stage and last result between suspensions; on resume it
 * records the result, flags the label and calls the owner's collect again with a null collector
 * and itself as continuation.
 */
package app.coroutines;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class BufferContinuation extends ContinuationImpl {
   public FlowOperator stage;
   public Object result;
   public int label;
   public final FlowOperator owner;

   public BufferContinuation(FlowOperator owner, Continuation completion) {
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
