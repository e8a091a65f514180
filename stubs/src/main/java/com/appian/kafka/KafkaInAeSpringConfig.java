// Stand-in for the platform's Kafka library: only the members that this project calls.
package com.appian.kafka;

import java.util.List;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class KafkaInAeSpringConfig {

  @Bean
  public KafkaTopicManager kafkaTopicManager(List<RegisteredKafkaTopic<?>> registeredKafkaTopics) {
    return new KafkaTopicManager(registeredKafkaTopics);
  }
}
