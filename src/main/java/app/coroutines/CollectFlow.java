package app.coroutines;

/**
 * A collecting block; FlowCollectContinuation re-enters its collect.
 */
public interface CollectFlow extends FlowBlock {
}
