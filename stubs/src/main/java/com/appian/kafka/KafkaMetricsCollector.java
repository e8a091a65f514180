// Stand-in for the platform's Kafka library: only the members that this project calls.
package com.appian.kafka;

import com.torneno.common.monitoring.Stopwatch;

public interface KafkaMetricsCollector {
  void incrementConsumerRecreation(String topicName);

  double recordLatency(Stopwatch stopwatch, String metricLabel);

  double recordCurrentTimeSpentProcessing(Stopwatch stopwatch, String metricLabel);

  void recordNumberInQueueMetric(long numberInQueue, String metricLabel);
}
