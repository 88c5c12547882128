package support;

import app.coroutines.FlowCollector;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.channels.ReceiveChannel;
import kotlinx.coroutines.flow.FlowKt;

/**
 * Shared helpers of the bundled flow code.
 */
public final class CommonFunctions {
   private CommonFunctions() {
   }

   /**
    * Emits every element the channel yields to the collector, in order; with consume, the channel
    * is cancelled at the end.
    */
   public static Object emitAllFromChannel(FlowCollector collector, ReceiveChannel channel, boolean consume, Continuation completion) {
      return (consume ? FlowKt.consumeAsFlow(channel) : FlowKt.receiveAsFlow(channel)).collect(collector::emit, completion);
   }
}
