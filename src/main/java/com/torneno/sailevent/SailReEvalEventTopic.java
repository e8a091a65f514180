/*
 * Binds the re-eval topic name to the JSON message handler, giving the Kafka topic manager both
 * the name and the way to encode tokens for that topic.
 */
package com.torneno.sailevent;

import com.appian.kafka.KafkaMessageHandler;
import com.appian.kafka.RegisteredKafkaTopic;

import javax.annotation.concurrent.Immutable;

@Immutable
class SailReEvalEventTopic implements RegisteredKafkaTopic<ReEvalEventToken> {

  /**
   * The same name is used for sending, for registering the consumer and for getTopicName.
   */
  static final String TOPIC_NAME = "sail.reEval.event";
  private final KafkaMessageHandler<ReEvalEventToken> messageHandler = new SailReEvalEventMessageHandler();

  @Override
  public String getTopicName() {
    return TOPIC_NAME;
  }

  @Override
  public KafkaMessageHandler<ReEvalEventToken> getMessageHandler() {
    return messageHandler;
  }
}
