/*
 * Measures wall time since construction on the monotonic nano clock, reported as whole
 * milliseconds rounded down.
 */
package com.torneno.common.monitoring;

import java.util.concurrent.TimeUnit;

/**
 * Starts when created.
 */
public final class Stopwatch {
  private final long startNanos = System.nanoTime();

  public long measureMillis() {
    return TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNanos);
  }
}
