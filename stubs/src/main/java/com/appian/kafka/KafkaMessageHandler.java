// Stand-in for the platform's Kafka library: only the members that this project calls.
package com.appian.kafka;

public interface KafkaMessageHandler<T> {
  byte[] toKafkaMessageValue(T obj);

  T fromKafkaMessageValue(byte[] value);

  Class<?> getSupportedMessageType();
}
