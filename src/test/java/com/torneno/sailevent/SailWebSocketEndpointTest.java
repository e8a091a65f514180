/*
 * Unit tests of the websocket endpoint on mocked sessions: subscriptions filter the keys a session
 * is sent, an empty message clears them, and one session's failing send does not stop delivery to
 * the next.
 */
package com.torneno.sailevent;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import com.appian.kafka.KafkaTopicManager;
import com.torneno.features.FeatureToggleClient;

import java.util.List;

import javax.websocket.RemoteEndpoint;
import javax.websocket.Session;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SailWebSocketEndpointTest {

  private final SailReEvalEventServiceImpl service =
      new SailReEvalEventServiceImpl(new KafkaTopicManager(List.of()), new FeatureToggleClient());

  @BeforeEach
  void registerTheService() {
    System.setProperty(SailReEvalEventService.RE_EVAL_FEATURE_KEY, "true");
    // Set on the endpoint class, so every endpoint created afterwards, in any test, uses this
    // test's service.
    SailWebSocketEndpoint.setSailReEvalEventService(service);
  }

  @Test
  void sendsOnlySubscribedKeysUntilAnEmptyMessageUnsubscribes() {
    // Deep stubs return the same Async mock on each getAsyncRemote call, so remote is the one the
    // endpoint sends through.
    Session session = mock(Session.class, RETURNS_DEEP_STUBS);
    RemoteEndpoint.Async remote = session.getAsyncRemote();
    SailWebSocketEndpoint endpoint = new SailWebSocketEndpoint();
    endpoint.onStart(session);

    endpoint.onMessage("a,b");
    service.localNotifyOnChangeOf("a");
    service.localNotifyOnChangeOf("c");
    endpoint.onMessage("");
    service.localNotifyOnChangeOf("b");

    verify(remote).sendText(eq("a"), any());
    // verify means exactly once here, so "a" was the only text sent: "c" was never subscribed and
    // "b" came after the empty message.
    verify(remote).sendText(anyString(), any());
  }

  @Test
  void aFailingSendDoesNotKeepTheOtherClientsFromBeingTold() {
    Session busy = mock(Session.class, RETURNS_DEEP_STUBS);
    RemoteEndpoint.Async busyRemote = busy.getAsyncRemote();
    // Mimics a container refusing a text send while the previous one is still being written.
    doThrow(new IllegalStateException("TEXT_FULL_WRITING")).when(busyRemote).sendText(anyString(), any());
    Session other = mock(Session.class, RETURNS_DEEP_STUBS);
    for(Session session : List.of(busy, other)) {
      SailWebSocketEndpoint endpoint = new SailWebSocketEndpoint();
      endpoint.onStart(session);
      endpoint.onMessage("a");
    }

    service.localNotifyOnChangeOf("a");

    verify(other.getAsyncRemote()).sendText(eq("a"), any());
  }
}
