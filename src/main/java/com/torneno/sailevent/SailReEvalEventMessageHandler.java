/*
 * Converts re-eval tokens to and from Kafka message bytes as UTF-8 JSON through Gson, so producer
 * and consumer must both use this handler for the formats to match.
 */
package com.torneno.sailevent;

import com.appian.kafka.KafkaMessageHandler;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;

public class SailReEvalEventMessageHandler implements KafkaMessageHandler<ReEvalEventToken> {

  @Override
  public byte[] toKafkaMessageValue(ReEvalEventToken obj) {
    return new Gson().toJson(obj).getBytes(StandardCharsets.UTF_8);
  }

  @Override
  public ReEvalEventToken fromKafkaMessageValue(byte[] value) {
    // Decodes with the same charset used on write; bytes that are not valid JSON make Gson throw.
    return new Gson().fromJson(new String(value, StandardCharsets.UTF_8), ReEvalEventToken.class);
  }

  @Override
  public Class<?> getSupportedMessageType() {
    return ReEvalEventToken.class;
  }
}
