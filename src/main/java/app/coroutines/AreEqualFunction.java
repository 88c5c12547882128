/*
 * A shared two-argument function object whose invoke compares its arguments with Kotlin's
 * null-aware equality and returns that boolean boxed as an Object.
 */
package app.coroutines;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class AreEqualFunction extends Lambda implements Function2 {
   public static final AreEqualFunction ARE_EQUAL = new AreEqualFunction(2);

   @Override
   public final Object invoke(Object first, Object second) {
      return Intrinsics.areEqual(first, second);
   }

   public AreEqualFunction(int arity) {
      super(arity);
   }
}
