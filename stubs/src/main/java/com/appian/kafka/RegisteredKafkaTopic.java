// Stand-in for the platform's Kafka library: only the members that this project calls.
package com.appian.kafka;

public interface RegisteredKafkaTopic<T> {
  String getTopicName();

  KafkaMessageHandler<T> getMessageHandler();
}
