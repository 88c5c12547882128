/*
 * Holds the last result of a suspended LastValueCollector emit call; resuming stores it, flags the
 * label and calls the owner's emit again with a null value and itself.
 */
package app.coroutines;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LastValueEmitContinuation extends ContinuationImpl {
   public Object result;
   public int label;
   public final LastValueCollector owner;

   public LastValueEmitContinuation(LastValueCollector owner, Continuation completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // flags a resumed call for the owner's state machine
      this.label |= Integer.MIN_VALUE;
      return this.owner.emit(null, this);
   }
}
