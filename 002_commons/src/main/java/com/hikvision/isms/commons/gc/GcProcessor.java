/*
 * Callback that GcExecutor invokes once per round from its worker thread.
 */
package com.hikvision.isms.commons.gc;

public interface GcProcessor {
    void doGc();
}
