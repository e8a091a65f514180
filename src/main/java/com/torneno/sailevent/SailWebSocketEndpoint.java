/*
 * Serves a web socket where each connection sends a comma-separated list of keys to watch, and the
 * endpoint registers itself as a listener so matching change tokens are pushed back as text. A
 * non-empty message replaces the watched keys and registers; an empty one clears them and
 * unregisters, as does closing. Keys are read on the thread that delivers tokens, so they are kept
 * in an immutable set swapped through a volatile field.
 */
package com.torneno.sailevent;

import com.torneno.websocket.WebSocketImplementation;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

import javax.websocket.OnClose;
import javax.websocket.OnError;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.server.ServerEndpoint;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ServerEndpoint("/streams/sail")
public class SailWebSocketEndpoint implements SailReEvalEventListener, WebSocketImplementation {
  private static final Logger LOG = LoggerFactory.getLogger(SailWebSocketEndpoint.class);
  /**
   * Set on open; sends happen only after a key message, which follows the open.
   */
  private Session websocketSession;
  private volatile Set<String> keys;
  /**
   * Static so every connection's instance uses the service set by the Spring config; it must be
   * set before the first message or close.
   */
  private static SailReEvalEventService sailReEvalEventService;

  public static void setSailReEvalEventService(SailReEvalEventService sailReEvalEventService) {
    SailWebSocketEndpoint.sailReEvalEventService = sailReEvalEventService;
  }

  @OnOpen
  public void onStart(Session session) {
    LOG.warn("Websocket connection established!");
    this.websocketSession = session;
  }

  @OnMessage
  public void onMessage(final String message) {
    LOG.warn("Websocket message received! " + message);
    if(!Strings.isNullOrEmpty(message)) {
      // Splits on commas with no trimming: "a,b,a" gives {a, b}, while "a, b" watches " b" with
      // its leading space.
      this.keys = ImmutableSet.copyOf(message.split(","));
      // Registering on every message is harmless, because the listener set keeps one entry per
      // endpoint.
      sailReEvalEventService.registerListener(this);
    } else {
      this.keys = ImmutableSet.of();
      sailReEvalEventService.unregisterListener(this);
    }
  }

  @OnError
  public void onError(final Throwable error) {
    LOG.warn("Websocket error received!", error);
  }

  @OnClose
  public void onClose() {
    LOG.warn("Websocket connection closed!");
    sailReEvalEventService.unregisterListener(this);
  }

  @Override
  public void notifyClient(String key) {
    // Keys stay null until the first message, so nothing is sent before the client says what it
    // watches; matching is exact string equality.
    if(this.keys != null && this.keys.contains(key)) {
      try {
        // The send is asynchronous: failures reported later arrive in the callback, and exceptions
        // thrown while starting the send are caught below, so one bad connection does not stop
        // delivery to the others.
        websocketSession.getAsyncRemote().sendText(key, result -> {
          if(!result.isOK()) {
            LOG.warn("Unable to notify client of event: " + key, result.getException());
          }
        });
      } catch(RuntimeException e) {
        LOG.warn("Unable to notify client of event: " + key, e);
      }
    }
  }
}
