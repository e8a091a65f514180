/*
 * Declares an interface with no members, so implementing it requires no methods.
 */
package com.torneno.websocket;

public interface WebSocketImplementation {
}
