/*
 * Receives batches of re-eval tokens from the broadcast Kafka topic and passes each token to the
 * internal service for delivery to this node's listeners. The constructor registers the instance
 * as the topic's consumer at once, but the service is wired in later through the setter, so the
 * setter must run before the first batch arrives. Batches that keep failing are logged with their
 * size and dropped.
 */
package com.torneno.sailevent;

import com.appian.kafka.KafkaConsumerProcessor;
import com.appian.kafka.KafkaTopicManager;
import com.google.common.base.Preconditions;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class SailReEvalEventKafkaConsumer implements KafkaConsumerProcessor<ReEvalEventToken> {

  private static final Logger LOG = LoggerFactory.getLogger(SailReEvalEventKafkaConsumer.class);

  /**
   * Null until the Spring config calls the setter; processMessages dereferences it for every
   * token.
   */
  private InternalSailReEvalEventService internalSailReEvalEventService;

  SailReEvalEventKafkaConsumer(final KafkaTopicManager kafkaTopicManager,
      final SailReEvalEventConfiguration sailReEvalEventConfiguration,
      final SailReEvalEventMetricsCollector sailReEvalEventMetricsCollector) {
    // Batch size and both high-water marks come from configuration, and the collector receives the
    // Kafka layer's metric callbacks.
    kafkaTopicManager.registerBroadcastConsumer(
        SailReEvalEventTopic.TOPIC_NAME,
        SailReEvalEventTopic.TOPIC_NAME,
        sailReEvalEventConfiguration.getNotificationBatchSize(),
        sailReEvalEventConfiguration.getHighWaterMarkQueueSize(),
        sailReEvalEventConfiguration.getHighWaterMarkTimeSec(),
        sailReEvalEventMetricsCollector,
        this);
  }

  void setInternalSailReEvalEventService(InternalSailReEvalEventService internalSailReEvalEventService) {
    this.internalSailReEvalEventService = internalSailReEvalEventService;
  }

  @Override
  public int processMessages(List<ReEvalEventToken> dataItems) {
    Preconditions.checkNotNull(dataItems);
    // Tokens are delivered one by one in batch order; an exception from a delivery call stops the
    // loop and propagates out of the batch.
    dataItems.forEach(event -> internalSailReEvalEventService.localNotifyOnChangeOf(event.getToken()));
    // Reports the whole batch as processed, so 3 tokens returns 3, even when the feature toggle
    // skipped delivery.
    return dataItems.size();
  }

  @Override
  public void onDeadLetteringDataItems(List<ReEvalEventToken> dataItems) {
    Preconditions.checkNotNull(dataItems);
    LOG.error("Repeated Failures processing SAIL Events, number of events being dropped: " + dataItems.size());
  }

  @Override
  public Class<ReEvalEventToken> getSupportedMessageType() {
    return ReEvalEventToken.class;
  }
}
