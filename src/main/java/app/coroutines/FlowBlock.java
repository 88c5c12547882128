/*
 * Produces values into a collector; returns a result or the suspension marker.
 */
package app.coroutines;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public interface FlowBlock {
   Object collect(FlowCollector collector, ContinuationImpl completion);
}
