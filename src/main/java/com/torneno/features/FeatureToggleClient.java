package com.torneno.features;

public class FeatureToggleClient {
  /**
   * On when the JVM's system property of that name is "true", read on each call.
   */
  public boolean isFeatureEnabled(String featureKey) {
    return Boolean.getBoolean(featureKey);
  }
}
