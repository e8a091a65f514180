/*
 * Base for metric collectors: a subclass fixes a prefix once, and each gauge or histogram it
 * builds is named prefix plus name, with no separator added, and is registered in the default
 * Prometheus registry as it is built, so building one full name twice in that registry throws.
 */
package com.torneno.monitoring.prometheus.common;

import io.prometheus.client.Gauge;
import io.prometheus.client.Histogram;

/**
 * Builds metrics named subsystem + name and registers them in the default CollectorRegistry.
 */
public abstract class ServiceMetricsCollector {
  private final String subsystem;

  protected ServiceMetricsCollector(final String subsystem) {
    this.subsystem = subsystem;
  }

  protected Gauge buildGauge(final String name, final String help, final String... labelNames) {
    return Gauge.build(subsystem + name, help).labelNames(labelNames).register();
  }

  protected Histogram buildHistogram(final String name, final String help, final double[] buckets,
      final String... labelNames) {
    // Bucket bounds must rise strictly; the library adds the +Inf bucket itself.
    return Histogram.build(subsystem + name, help).buckets(buckets).labelNames(labelNames).register();
  }
}
