package com.torneno.sailevent;

public interface SailReEvalEventListener {
  /**
   * The change time arrives as a string; this interface fixes no format.
   */
  void notifyClient(String latestChangeTime);
}
