// Stand-in for the platform's Kafka library: only the members that this project calls.
package com.appian.kafka;

import java.util.List;

public interface KafkaConsumerProcessor<T> {
  int processMessages(List<T> dataItems);

  void onDeadLetteringDataItems(List<T> dataItems);

  Class<T> getSupportedMessageType();
}
