/*
 * Adds node-local token delivery, which the Kafka consumer calls for each message.
 */
package com.torneno.sailevent;

public interface InternalSailReEvalEventService extends SailReEvalEventService {
  void localNotifyOnChangeOf(String token);
}
