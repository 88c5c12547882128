package shared;

import app.coroutines.FlowBlock;
import app.coroutines.ReduceContinuation;
import flowsupport.Sentinels;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;

/**
 * Terminal flow steps of the bundled flow code.
 */
public final class FlowHelpers {
   private FlowHelpers() {
   }

   /**
    * Collects the block, holding its first value and then merge(held, next), and returns the held
    * value, or Sentinels.NO_VALUE when the block emitted none.
    */
   public static Object reduce(FlowBlock upstream, Function2 merge, Continuation completion) {
      // A resumed call arrives with its own flagged continuation and returns what it holds.
      if (completion instanceof ReduceContinuation resumed && (resumed.label & Integer.MIN_VALUE) != 0) {
         resumed.label -= Integer.MIN_VALUE;
         ResultKt.throwOnFailure(resumed.result);
         return resumed.state.element;
      }
      Ref.ObjectRef held = new Ref.ObjectRef();
      held.element = Sentinels.NO_VALUE;
      ReduceContinuation continuation = new ReduceContinuation(completion);
      continuation.state = held;
      continuation.label = 1;
      Object outcome = upstream.collect((value, emitCompletion) -> {
         held.element = held.element == Sentinels.NO_VALUE ? value : merge.invoke(held.element, value);
         return Unit.INSTANCE;
      }, continuation);
      return outcome == CoroutineSingletons.COROUTINE_SUSPENDED ? outcome : held.element;
   }
}
