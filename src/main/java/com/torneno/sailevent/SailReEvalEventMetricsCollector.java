/*
 * Records Kafka consumer metrics for the re-eval topic in Prometheus: a gauge counting consumer
 * recreations, two gauges holding the latest processing time and queue size, and a latency
 * histogram. Every metric carries one label named topic, filled from the label string the caller
 * passes. Stopwatch readings arrive in milliseconds and are converted to seconds before being
 * recorded, and the recording methods return that seconds value to the caller.
 */
package com.torneno.sailevent;

import com.appian.kafka.KafkaMetricsCollector;
import com.torneno.common.monitoring.Stopwatch;
import com.torneno.monitoring.prometheus.common.ServiceMetricsCollector;

import io.prometheus.client.Gauge;
import io.prometheus.client.Histogram;

public class SailReEvalEventMetricsCollector extends ServiceMetricsCollector implements KafkaMetricsCollector {
  private static final String SUBSYSTEM = "kafka_sailreeval_";
  private static final String TOPIC_NAME_LABEL = "topic";
  /**
   * Bucket upper bounds in seconds; a 2.5 second event is counted under the 5, 10 and 60 bounds,
   * while anything over 60 lands only in the overflow bucket.
   */
  private static final double[] SAIL_RE_EVAL_EVENT_LATENCY_BUCKETS = {1, 5, 10, 60};

  private final Gauge numberOfKafkaConsumerCreations = buildGauge(
      SailReEvalEventMetricName.NUMBER_OF_CONSUMER_RECREATIONS.getMetricName(),
      "number of recreations of kafka consumers that occur when a consumer dies",
      TOPIC_NAME_LABEL);
  /**
   * Set rather than accumulated, so it shows only the most recent processing time.
   */
  private final Gauge processingTimeHighWatermark = buildGauge(
      SailReEvalEventMetricName.CURRENT_TIME_PROCESSING.getMetricName(),
      "High watermark to alert devs when we are spending a lot of time sending SAIL events to clients (seconds)",
      TOPIC_NAME_LABEL);
  private final Gauge queueSizeHighWatermark = buildGauge(
      SailReEvalEventMetricName.NUMBER_OF_OBJECTS_IN_QUEUE.getMetricName(),
      "High watermark to alert when SAIL re-eval events are backing up in kafka",
      TOPIC_NAME_LABEL);
  private final Histogram sailReEvalEventLatency = buildHistogram(
      SailReEvalEventMetricName.SAIL_RE_EVEAL_EVENT_LATENCY.getMetricName(),
      "Latency of processing a SAIL re-eval event (seconds)",
      SAIL_RE_EVAL_EVENT_LATENCY_BUCKETS,
      TOPIC_NAME_LABEL);

  public SailReEvalEventMetricsCollector() {
    super(SUBSYSTEM);
  }

  @Override
  public void incrementConsumerRecreation(String topicName) {
    // Each label value gets its own series, so recreations are counted per topic.
    numberOfKafkaConsumerCreations.labels(topicName).inc();
  }

  @Override
  public double recordLatency(Stopwatch stopwatch, String metricLabel) {
    // For example 2500 ms becomes 2.5 seconds, which is observed in the histogram and also
    // returned.
    double timeInSeconds = millisToSeconds(stopwatch.measureMillis());
    sailReEvalEventLatency.labels(metricLabel).observe(timeInSeconds);
    return timeInSeconds;
  }

  @Override
  public double recordCurrentTimeSpentProcessing(final Stopwatch stopwatch, final String metricLabel) {
    double timeInSeconds = millisToSeconds(stopwatch.measureMillis());
    processingTimeHighWatermark.labels(metricLabel).set(timeInSeconds);
    return timeInSeconds;
  }

  @Override
  public void recordNumberInQueueMetric(final long numberInQueue, final String metricLabel) {
    // Overwrites the previous value, so the gauge shows the latest queue size rather than a peak.
    queueSizeHighWatermark.labels(metricLabel).set(numberInQueue);
  }

  /**
   * Divides by 1000.0 so fractions survive: 1500 ms gives 1.5, not the 1 that integer division
   * would give.
   */
  protected double millisToSeconds(final long millis) {
    return millis / 1000.0;
  }
}
