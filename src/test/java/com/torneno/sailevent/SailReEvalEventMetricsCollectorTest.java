/*
 * Checks that the re-evaluation metrics collector writes each metric, labelled by topic, into the
 * default registry, with durations in seconds.
 */
package com.torneno.sailevent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneno.common.monitoring.Stopwatch;

import io.prometheus.client.CollectorRegistry;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SailReEvalEventMetricsCollectorTest {

  // A collector registers its metrics once in the default registry, as the application's context does too.
  @BeforeEach
  @AfterEach
  void clearDefaultRegistry() {
    CollectorRegistry.defaultRegistry.clear();
  }

  @Test
  void recordsTheMetricsOfATopicInSeconds() throws InterruptedException {
    SailReEvalEventMetricsCollector collector = new SailReEvalEventMetricsCollector();
    Stopwatch stopwatch = new Stopwatch();
    // Sleeping 50 ms makes elapsed time at least 0.05 s: as seconds it falls in the 0.05 to 5
    // range, as milliseconds it would be about 50 and fail.
    Thread.sleep(50);

    collector.incrementConsumerRecreation("t");
    collector.recordNumberInQueueMetric(7, "t");
    double processing = collector.recordCurrentTimeSpentProcessing(stopwatch, "t");
    double latency = collector.recordLatency(stopwatch, "t");

    assertTrue(processing >= 0.05 && processing < 5, "seconds, not milliseconds: " + processing);
    // One increment reads back as 1.0, the queue size set once as 7.0.
    assertEquals(1.0, value("kafka_sailreeval_consumer_recreations_total"));
    assertEquals(7.0, value("kafka_sailreeval_queued_dependency_calculation_total"));
    assertEquals(processing, value("kafka_sailreeval_current_time_processing_seconds"));
    // One observation gives count 1.0 and a sum equal to what recordLatency returned.
    assertEquals(1.0, value("kafka_sailreeval_latency_seconds_count"));
    assertEquals(latency, value("kafka_sailreeval_latency_seconds_sum"));
  }

  /**
   * Gives null when no sample with that name and label topic=t exists, which fails the equality
   * checks.
   */
  private static Double value(String name) {
    return CollectorRegistry.defaultRegistry.getSampleValue(name, new String[] {"topic"}, new String[] {"t"});
  }
}
