/*
 * Single-method sink that receives each emitted value under a continuation.
 */
package app.coroutines;

import kotlin.coroutines.Continuation;

public interface FlowCollector {
   Object emit(Object value, Continuation completion);
}
