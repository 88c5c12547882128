/*
 * Tests three bundled flow pieces with synchronous lambdas: seen records what the shared collector
 * receives, and emitting builds a block that emits fixed values in order.
 */
package app.coroutines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import flowsupport.Sentinels;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.flow.FlowKt;

import org.junit.Test;
import shared.FlowHelpers;
import support.CommonFunctions;

public class FlowPiecesTest {
    private final List<Object> seen = new ArrayList<>();
    private final FlowCollector collector = (value, completion) -> {
        seen.add(value);
        return Unit.INSTANCE;
    };

    private static FlowBlock emitting(Object... values) {
        return (downstream, completion) -> {
            // Emit results are ignored, which holds only because the test collectors never
            // suspend.
            for (Object value : values) downstream.emit(value, completion);
            return Unit.INSTANCE;
        };
    }

    @Test
    public void theWrapperDropsRepeatedValues() {
        // Expecting 1, 2, 1 shows that only a repeat of the value just before is dropped, so the
        // last 1 passes after 2.
        new FlowBlockWrapper(emitting(1, 1, 2, 2, 1)).collect(collector, null);
        assertEquals(List.of(1, 2, 1), seen);
    }

    @Test
    public void emitAllFromChannelEmitsTheChannelsElementsInOrder() throws InterruptedException {
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, completion) ->
            CommonFunctions.emitAllFromChannel(collector, FlowKt.produceIn(FlowKt.flowOf(1, 2, 3), scope), true, completion));
        assertEquals(List.of(1, 2, 3), seen);
    }

    @Test
    public void reduceReturnsTheMergedValueOrNoValue() {
        // 1, 2, 3 fold as (1+2)+3 = 6; a null completion suffices since nothing suspends.
        assertEquals(6, FlowHelpers.reduce(emitting(1, 2, 3), (held, next) -> (Integer) held + (Integer) next, null));
        assertSame(Sentinels.NO_VALUE, FlowHelpers.reduce(emitting(), (held, next) -> next, null));
    }
}
