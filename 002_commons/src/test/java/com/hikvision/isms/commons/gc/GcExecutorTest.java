/*
 * Checks that GcExecutor runs its processors in repeated rounds on a background thread, keeps
 * going after a processor throws, and runs none of them after stop().
 */
package com.hikvision.isms.commons.gc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class GcExecutorTest {

    @Test
    void runsProcessorsInRoundsPastFailuresUntilStopped() throws Exception {
        AtomicInteger failures = new AtomicInteger();
        CountDownLatch rounds = new CountDownLatch(3);
        GcProcessor failing = () -> {
            failures.incrementAndGet();
            throw new IllegalStateException("boom");
        };
        GcProcessor counting = rounds::countDown;
        // The failing processor comes first, so three rounds of the counting one need at least
        // three failures, which shows an exception ends neither the round nor the loop.
        GcExecutor executor = new GcExecutor(Arrays.asList(failing, counting), 10, "gc-test");
        executor.start();
        assertTrue(rounds.await(5, TimeUnit.SECONDS));
        assertTrue(failures.get() >= 3);

        executor.stop();
        // The first sleep lets a round already under way finish; the count must then stay
        // unchanged over the next 100 ms.
        Thread.sleep(100);
        int after = failures.get();
        Thread.sleep(100);
        assertEquals(after, failures.get());
    }
}
