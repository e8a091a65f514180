package com.torneno.sailevent;

public interface SailReEvalEventListener {
  /**
   * The key arrives as a string; this interface fixes no format.
   */
  void notifyClient(String key);
}
