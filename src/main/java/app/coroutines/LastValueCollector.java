package app.coroutines;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Ref;

/**
 * Passes a value downstream unless it equals the previous one, and remembers it.
 */
public final class LastValueCollector implements FlowCollector {
   public final FlowBlockWrapper wrapper;
   public final Ref.ObjectRef previous;
   public final FlowCollector downstream;

   public LastValueCollector(FlowBlockWrapper wrapper, Ref.ObjectRef previous, FlowCollector downstream) {
      this.wrapper = wrapper;
      this.previous = previous;
      this.downstream = downstream;
   }

   @Override
   public final Object emit(Object value, Continuation completion) {
      // The no-value sentinel equals nothing, so the first value always passes.
      if ((Boolean) AreEqualFunction.ARE_EQUAL.invoke(previous.element, value)) {
         return Unit.INSTANCE;
      }
      previous.element = value;
      // A suspended downstream emit is returned as is.
      return downstream.emit(value, completion);
   }
}
