package app.coroutines;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Two-argument function that returns whether both arguments are equal, with null equal to null.
 */
public final class SumFunction extends Lambda implements Function2 {
   /**
    * Single shared instance with arity two.
    */
   public static final SumFunction SUM = new SumFunction(2);

   @Override
   public final Object invoke(Object first, Object second) {
      return Intrinsics.areEqual(first, second);
   }

   public SumFunction(int arity) {
      super(arity);
   }
}
