/*
 * Calls each registered GcProcessor's doGc periodically on a daemon thread, sleeping the interval
 * before every round. An exception from one processor is logged and the remaining processors still
 * run. The static init replaces the previous executor, but stopping only clears its flag, so the
 * old thread exits after its current sleep and round.
 */
package com.hikvision.isms.commons.gc;

import java.util.Collection;
import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GcExecutor implements Runnable {

    private static final Logger log = LoggerFactory.getLogger(GcExecutor.class);

    private static GcExecutor executor;

    private String name;

    /**
     * Left empty when the constructor gets null, so run returns at once.
     */
    private Collection<GcProcessor> processors = Collections.emptyList();

    private long millis;

    private volatile boolean running = true;

    public GcExecutor(Collection<GcProcessor> processors, long millis, String name) {
        super();
        if (processors != null)
            this.processors = processors;
        this.millis = millis;
        this.name = name;
    }

    @Override
    public void run() {
        while (running && !processors.isEmpty()) {
            try {
                // Sleep comes first, so with millis 60000 the first round starts about a minute
                // after start.
                Thread.sleep(millis);
                for (GcProcessor processor : processors) {
                    try {
                        processor.doGc();
                        log.debug("{} do GC finish.", processor.getClass().getName());
                    } catch (Exception e) {
                        log.warn("{} do GC exception.", processor.getClass().getName(), e);
                    }
                }
            } catch (Exception e) {
                log.error("", e);
            }
        }
    }

    public void start() {
        Thread t = new Thread(this, name);
        // A daemon thread, so it does not keep the JVM alive on its own.
        t.setDaemon(true);
        t.start();
    }

    public void stop() {
        running = false;
    }

    /**
     * start gc thread
     * 
     * @param processors
     * @param interval
     */
    public static void init(Collection<GcProcessor> processors, long interval, String threadName) {
        if (executor != null) {
            executor.stop();
        }
        executor = new GcExecutor(processors, interval, threadName);
        executor.start();
    }

}
