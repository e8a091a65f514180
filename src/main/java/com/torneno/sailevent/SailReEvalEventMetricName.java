/*
 * Names the metrics the collector registers, each mapped to the string passed as its metric name.
 */
package com.torneno.sailevent;

public enum SailReEvalEventMetricName {
  NUMBER_OF_CONSUMER_RECREATIONS("consumer_recreations_total"),
  CURRENT_TIME_PROCESSING("current_time_processing_seconds"),
  NUMBER_OF_OBJECTS_IN_QUEUE("queued_dependency_calculation_total"),
  SAIL_RE_EVEAL_EVENT_LATENCY("latency_seconds");

  private final String metricName;

  SailReEvalEventMetricName(final String name) {
    metricName = name;
  }

  public String getMetricName() {
    return metricName;
  }
}
