package app.coroutines;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.internal.Ref;
import shared.FlowHelpers;

/**
 * Saves the shared reference holder across suspensions of the reduce helper.
 */
public final class ReduceContinuation extends ContinuationImpl {
   public Ref.ObjectRef state;
   public Object result;
   public int label;

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // flags a resumed call for the owner's state machine
      this.label |= Integer.MIN_VALUE;
      // Re-enters the reduce helper with null arguments, because the saved state supplies the
      // resumed step.
      return FlowHelpers.reduce(null, null, this);
   }

   public ReduceContinuation(Continuation completion) {
      super(completion);
   }
}
