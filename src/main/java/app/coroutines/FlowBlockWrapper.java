/*
 * Runs the wrapped block against a LastValueCollector instead of the caller's collector, sharing
 * with it a holder seeded with Sentinels.NO_VALUE.
 */
package app.coroutines;

import flowsupport.Sentinels;
import kotlin.Unit;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.internal.Ref;

public final class FlowBlockWrapper implements FlowBlock {
   public final FlowBlock block;

   public FlowBlockWrapper(FlowBlock block) {
      this.block = block;
   }

   @Override
   public final Object collect(FlowCollector collector, ContinuationImpl completion) {
      // A new holder per collect call keeps separate collections from seeing each other's previous
      // value.
      Ref.ObjectRef previous = new Ref.ObjectRef();
      previous.element = Sentinels.NO_VALUE;
      LastValueCollector lastValueCollector = new LastValueCollector(this, previous, collector);
      Object outcome = this.block.collect(lastValueCollector, completion);
      // Only the suspension marker passes through so the caller can suspend; any other outcome
      // becomes Unit.
      return outcome == CoroutineSingletons.COROUTINE_SUSPENDED ? outcome : Unit.INSTANCE;
   }
}
