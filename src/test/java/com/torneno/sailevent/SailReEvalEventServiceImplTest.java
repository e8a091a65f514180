/*
 * Tests the service's local fan-out to listeners under the feature toggle, and that a send failing
 * inside the topic manager is not thrown to the caller.
 */
package com.torneno.sailevent;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.appian.kafka.KafkaTopicManager;
import com.torneno.features.FeatureToggleClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class SailReEvalEventServiceImplTest {

  private final SailReEvalEventServiceImpl service =
      new SailReEvalEventServiceImpl(new KafkaTopicManager(List.of()), new FeatureToggleClient());

  @Test
  void notifiesRegisteredListenersOnlyWhileTheToggleIsOn() {
    List<String> first = new ArrayList<>();
    List<String> second = new ArrayList<>();
    // Kept in a variable so the same instance can be unregistered; second::add is a fresh object
    // each time it is evaluated.
    SailReEvalEventListener firstListener = first::add;
    service.registerListener(firstListener);
    service.registerListener(second::add);

    System.setProperty(SailReEvalEventService.RE_EVAL_FEATURE_KEY, "false");
    service.localNotifyOnChangeOf("off");
    System.setProperty(SailReEvalEventService.RE_EVAL_FEATURE_KEY, "true");
    service.localNotifyOnChangeOf("on");
    service.unregisterListener(firstListener);
    service.localNotifyOnChangeOf("after");

    // Traced: "off" reaches no one, "on" reaches both, "after" only the listener still registered.
    assertEquals(List.of("on"), first);
    assertEquals(List.of("on", "after"), second);
  }

  @Test
  void aFailedSendIsLoggedNotThrown() {
    // the topic manager here has no topic registered, so sending fails
    assertDoesNotThrow(() -> service.notifyOnChangeOf("key"));
  }
}
