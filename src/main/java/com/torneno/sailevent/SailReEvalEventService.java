/*
 * Declares a feature-key constant, a string-keyed change notification method, and listener
 * registration and removal.
 */
package com.torneno.sailevent;

public interface SailReEvalEventService {
  String RE_EVAL_FEATURE_KEY = "ae.sail.reeval.events";

  void notifyOnChangeOf(String key);

  void registerListener(SailReEvalEventListener listener);

  void unregisterListener(SailReEvalEventListener listener);
}
