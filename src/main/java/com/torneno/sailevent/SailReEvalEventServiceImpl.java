/*
 * Publishes change tokens to the re-eval Kafka topic and, when tokens come back from the topic,
 * delivers them to the listeners registered on this node. Listeners live in an immutable set that
 * is replaced under the lock on every change and read without locking, so delivery never sees a
 * half-updated set. Delivery happens only while the re-eval feature toggle is enabled.
 */
package com.torneno.sailevent;

import com.appian.kafka.KafkaTopicManager;
import com.torneno.features.FeatureToggleClient;
import com.google.common.collect.ImmutableSet;

import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SailReEvalEventServiceImpl implements InternalSailReEvalEventService {

  private static final Logger LOG = LoggerFactory.getLogger(SailReEvalEventService.class);

  private final KafkaTopicManager kafkaTopicManager;
  private final FeatureToggleClient featureToggleClient;

  /**
   * Null until the first registration; after that it is never reset to null, only replaced with a
   * new copy, possibly empty.
   */
  private volatile Set<SailReEvalEventListener> endpoints = null;

  public SailReEvalEventServiceImpl(KafkaTopicManager kafkaTopicManager, FeatureToggleClient featureToggleClient) {
    this.kafkaTopicManager = kafkaTopicManager;
    this.featureToggleClient = featureToggleClient;
  }

  public void notifyOnChangeOf(final String token) {
    try {
      // Send failures are logged with the token and swallowed, so callers never see an exception
      // from publishing.
      kafkaTopicManager.sendMessage(new ReEvalEventToken(token), SailReEvalEventTopic.TOPIC_NAME);
    } catch(Exception e) {
      LOG.error("Unable to send SAIL re eval event for key: " + token, e);
    }
  }

  @Override
  public void localNotifyOnChangeOf(String token) {
    // The toggle is checked per token, so switching it off stops delivery without unregistering
    // any listener.
    if(endpoints != null && featureToggleClient.isFeatureEnabled(RE_EVAL_FEATURE_KEY)) {
      endpoints.forEach(endpoint -> endpoint.notifyClient(token));
    }
  }

  @Override
  public synchronized void registerListener(SailReEvalEventListener endpoint) {
    if(endpoints == null) {
      endpoints = ImmutableSet.of(endpoint);
    } else {
      // Builds a fresh set holding the new listener; adding one already present leaves a single
      // entry, because the set drops duplicates.
      endpoints = ImmutableSet.<SailReEvalEventListener>builderWithExpectedSize(endpoints.size() + 1)
          .addAll(endpoints)
          .add(endpoint)
          .build();
    }
  }

  @Override
  public synchronized void unregisterListener(SailReEvalEventListener endpoint) {
    if(endpoints != null) {
      // Keeps every listener not equal to the given one; removing an absent listener yields an
      // equal copy.
      endpoints = ImmutableSet.copyOf(endpoints.stream().filter(Predicate.isEqual(endpoint).negate())
          .collect(Collectors.toList()));
    }
  }
}
