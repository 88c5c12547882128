package flowsupport;

import app.coroutines.FlowCollector;

/**
 * A collector bound to a scope, as FlowCollectContinuation saves it.
 */
public interface ScopedCollector extends FlowCollector {
}
