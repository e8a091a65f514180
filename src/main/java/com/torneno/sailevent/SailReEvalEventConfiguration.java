/*
 * Declares accessors for a topology, a notification batch size and two high-water-mark limits,
 * whose suppliers may yield a fresh value per call.
 */
package com.torneno.sailevent;

import com.appian.komodo.topology.AppianTopology;

import java.util.function.Supplier;

public interface SailReEvalEventConfiguration {
  AppianTopology getAppianTopology();

  int getNotificationBatchSize();

  Supplier<Long> getHighWaterMarkQueueSize();

  Supplier<Double> getHighWaterMarkTimeSec();
}
