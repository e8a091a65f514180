/*
 * Wires the re-eval components together: topic, metrics collector, Kafka consumer, service and web
 * socket endpoint. The consumer is built first and then handed the service through its setter, so
 * the consumer bean never depends on the service bean. The service is also stored in a static
 * field on the endpoint class, which is how endpoint instances created by the web socket container
 * reach it.
 */
package com.torneno.sailevent;

import com.appian.kafka.KafkaInAeSpringConfig;
import com.appian.kafka.KafkaTopicManager;
import com.torneno.features.FeatureToggleClient;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import(KafkaInAeSpringConfig.class)
public class SailReEvalEventSpringConfig {

  @Bean
  public SailReEvalEventService sailReEvalEventService(KafkaTopicManager kafkaTopicManager, SailReEvalEventKafkaConsumer sailReEvalEventKafkaConsumer, FeatureToggleClient featureToggleClient) {
    final SailReEvalEventServiceImpl sailReEvalEventService = new SailReEvalEventServiceImpl(kafkaTopicManager, featureToggleClient);
    // Gives the consumer its delivery target; until this runs, a batch reaching the consumer would
    // fail on the null service.
    sailReEvalEventKafkaConsumer.setInternalSailReEvalEventService(sailReEvalEventService);
    return sailReEvalEventService;
  }

  @Bean
  public SailWebSocketEndpoint sailWebSocketEndpoint(SailReEvalEventService sailReEvalEventService) {
    // The static setter runs before the bean is returned, so any endpoint created afterwards
    // shares this service.
    SailWebSocketEndpoint.setSailReEvalEventService(sailReEvalEventService);
    return new SailWebSocketEndpoint();
  }

  @Bean
  public SailReEvalEventMetricsCollector sailReEvalMetricsCollector() {
    return new SailReEvalEventMetricsCollector();
  }

  @Bean
  public SailReEvalEventTopic sailReEvalEventTopic() {
    return new SailReEvalEventTopic();
  }

  @Bean
  public SailReEvalEventKafkaConsumer sailReEvalEventKafkaConsumer(KafkaTopicManager kafkaTopicManager,
      SailReEvalEventMetricsCollector sailReEvalEventMetricsCollector,
      SailReEvalEventConfiguration sailReEvalEventConfiguration) {
    // Building the consumer also registers it with the topic manager, because its constructor does
    // that at once.
    return new SailReEvalEventKafkaConsumer(kafkaTopicManager,
        sailReEvalEventConfiguration,
        sailReEvalEventMetricsCollector);
  }
}
