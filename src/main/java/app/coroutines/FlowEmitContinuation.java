/*
 * Saves a ChannelEmitter emit call's ProducerScope and last result across suspensions; on resume
 * it stores the result, flags the label and re-enters the owner's emit with a null value and
 * itself.
 */
package app.coroutines;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.channels.ProducerScope;

public final class FlowEmitContinuation extends ContinuationImpl {
   public ProducerScope scope;
   public Object result;
   public int label;
   public final ChannelEmitter owner;

   public FlowEmitContinuation(ChannelEmitter owner, ContinuationImpl completion) {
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
