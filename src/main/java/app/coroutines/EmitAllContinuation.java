/*
 * Keeps the collector, receive channel, channel iterator and a consume flag while
 * CommonFunctions.emitAllFromChannel is suspended. On resume it records the result, flags the
 * label and calls emitAllFromChannel again with null, null, false and itself, returning whatever
 * that re-entered call produces.
 */
package app.coroutines;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.channels.ChannelIterator;
import kotlinx.coroutines.channels.ReceiveChannel;
import support.CommonFunctions;

public final class EmitAllContinuation extends ContinuationImpl {
   public FlowCollector collector;
   public ReceiveChannel channel;
   public ChannelIterator iterator;
   public boolean consume;
   public Object result;
   public int label;

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // flags a resumed call for the owner's state machine
      this.label |= Integer.MIN_VALUE;
      return CommonFunctions.emitAllFromChannel(null, null, false, this);
   }

   public EmitAllContinuation(Continuation completion) {
      super(completion);
   }
}
