// Stand-in for the platform's Kafka library and its brokers, in one in-memory class:
// only the members that this project calls. Each broadcast consumer reads every message of its topic.
package com.appian.kafka;

import com.torneno.common.monitoring.Stopwatch;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KafkaTopicManager {
  private static final Logger LOG = LoggerFactory.getLogger(KafkaTopicManager.class);
  private static final int MAX_TRIES = 3;

  private final Map<String, RegisteredKafkaTopic<?>> topics;
  private final Map<String, List<BlockingQueue<Message>>> consumerQueues = new ConcurrentHashMap<>();

  public KafkaTopicManager(List<RegisteredKafkaTopic<?>> registeredTopics) {
    topics = registeredTopics.stream()
        .collect(Collectors.toMap(RegisteredKafkaTopic::getTopicName, Function.identity()));
  }

  @SuppressWarnings("unchecked")
  public <T> void sendMessage(T message, String topicName) {
    Stopwatch sent = new Stopwatch();
    byte[] value = ((KafkaMessageHandler<T>) topic(topicName).getMessageHandler()).toKafkaMessageValue(message);
    consumerQueues.getOrDefault(topicName, List.of()).forEach(queue -> queue.add(new Message(value, sent)));
  }

  public <T> void registerBroadcastConsumer(String topicName, String metricLabel, int batchSize,
      Supplier<Long> highWaterMarkQueueSize, Supplier<Double> highWaterMarkTimeSec,
      KafkaMetricsCollector metricsCollector, KafkaConsumerProcessor<T> processor) {
    KafkaMessageHandler<?> handler = topic(topicName).getMessageHandler();
    BlockingQueue<Message> queue = new LinkedBlockingQueue<>();
    consumerQueues.computeIfAbsent(topicName, name -> new CopyOnWriteArrayList<>()).add(queue);
    Thread consumer = new Thread(() -> {
      while (true) {
        List<Message> batch = new ArrayList<>();
        try {
          batch.add(queue.take());
        } catch (InterruptedException e) {
          return;
        }
        queue.drainTo(batch, batchSize - 1);
        Stopwatch processing = new Stopwatch();
        List<T> items = batch.stream()
            .map(message -> processor.getSupportedMessageType().cast(handler.fromKafkaMessageValue(message.value())))
            .collect(Collectors.toList());
        for (int tries = 1; ; tries++) {
          try {
            processor.processMessages(items);
            break;
          } catch (RuntimeException e) {
            LOG.warn("Processing a batch of " + topicName + " failed, try " + tries + " of " + MAX_TRIES, e);
            metricsCollector.incrementConsumerRecreation(topicName);
            if (tries == MAX_TRIES) {
              processor.onDeadLetteringDataItems(items);
              break;
            }
          }
        }
        int waiting = queue.size();
        metricsCollector.recordNumberInQueueMetric(waiting, metricLabel);
        double seconds = metricsCollector.recordCurrentTimeSpentProcessing(processing, metricLabel);
        batch.forEach(message -> metricsCollector.recordLatency(message.sent(), metricLabel));
        if (waiting > highWaterMarkQueueSize.get() || seconds > highWaterMarkTimeSec.get()) {
          LOG.warn(metricLabel + ": " + waiting + " messages wait, the last batch took " + seconds + " s");
        }
      }
    }, "broadcast-consumer-" + metricLabel);
    consumer.setDaemon(true);
    consumer.start();
  }

  private RegisteredKafkaTopic<?> topic(String topicName) {
    RegisteredKafkaTopic<?> topic = topics.get(topicName);
    if (topic == null) {
      throw new IllegalArgumentException("Topic not registered: " + topicName);
    }
    return topic;
  }

  private record Message(byte[] value, Stopwatch sent) {
  }
}
