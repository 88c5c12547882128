package app.coroutines;

/**
 * A flow operator's block; BufferContinuation and CatchContinuation re-enter its collect.
 */
public interface FlowOperator extends FlowBlock {
}
