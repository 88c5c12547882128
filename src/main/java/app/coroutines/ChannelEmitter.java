package app.coroutines;

/**
 * A collector that emits into a channel; FlowEmitContinuation re-enters its emit.
 */
public interface ChannelEmitter extends FlowCollector {
}
