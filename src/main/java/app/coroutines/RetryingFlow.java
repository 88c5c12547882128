package app.coroutines;

/**
 * A retrying block; RetryContinuation re-enters its collect.
 */
public interface RetryingFlow extends FlowBlock {
}
