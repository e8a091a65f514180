/*
 * End-to-end test on a random port: a real websocket client subscribes to two keys, the test
 * notifies the service directly, waits for the subscribed key, then polls /metrics until the
 * latency histogram counts both notifications.
 */
package com.torneno.sailevent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.websocket.ClientEndpointConfig;
import javax.websocket.ContainerProvider;
import javax.websocket.Endpoint;
import javax.websocket.EndpointConfig;
import javax.websocket.PongMessage;
import javax.websocket.Session;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.test.web.server.LocalServerPort;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class SailReEvalEventApplicationTest {

  @LocalServerPort
  private int port;
  @Autowired
  private SailReEvalEventService sailReEvalEventService;
  @Autowired
  private TestRestTemplate restTemplate;

  @Test
  @Timeout(30)
  void aClientReceivesTheChangesOfTheKeysItSubscribedTo() throws Exception {
    // The toggle is a JVM-wide system property read on each check, so it must be set before
    // notifying, and it stays set for later tests in the same JVM.
    System.setProperty(SailReEvalEventService.RE_EVAL_FEATURE_KEY, "true");
    BlockingQueue<Object> received = new LinkedBlockingQueue<>();
    Session session = ContainerProvider.getWebSocketContainer().connectToServer(new Endpoint() {
      @Override
      public void onOpen(Session session, EndpointConfig config) {
        // Text and pongs share one queue, so take returns them in arrival order.
        session.addMessageHandler(String.class, received::add);
        session.addMessageHandler(PongMessage.class, received::add);
      }
    }, ClientEndpointConfig.Builder.create().build(), URI.create("ws://localhost:" + port + "/streams/sail"));

    // A comma-separated list subscribes this session to keys a and b.
    session.getBasicRemote().sendText("a,b");
    // The server reads a connection's frames in order, so its pong comes once the subscription is made.
    session.getBasicRemote().sendPing(ByteBuffer.allocate(0));
    assertTrue(received.take() instanceof PongMessage);
    sailReEvalEventService.notifyOnChangeOf("c");
    // "c" is not subscribed to, so "a" comes first. One key is sent only: a send to a client that is still
    // being written its last key is dropped.
    sailReEvalEventService.notifyOnChangeOf("a");
    assertEquals("a", received.take());
    // Latency is recorded on the consumer thread, possibly after the client already has its
    // message, so the test polls; 2.0 means one sample for "c" plus one for "a".
    while (!restTemplate.getForObject("/metrics", String.class)
        .contains("kafka_sailreeval_latency_seconds_count{topic=\"sail.reEval.event\",} 2.0")) {
      Thread.sleep(50);
    }
    session.close();
  }
}
