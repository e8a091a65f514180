/*
 * Immutable holder of one token string, stored exactly as passed, null included.
 */
package com.torneno.sailevent;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class ReEvalEventToken {

  private final String token;

  public ReEvalEventToken(String token) {
    this.token = token;
  }

  public String getToken() {
    return token;
  }
}
