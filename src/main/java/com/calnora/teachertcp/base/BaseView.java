/*
 * Empty interface with no methods, so implementing it needs no code.
 */
package com.calnora.teachertcp.base;

public interface BaseView {
}
