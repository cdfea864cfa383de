/*
 * Empty Order subtype with no fields or behaviour of its own.
 */
package com.calnora.teachertcp.bean;

import com.calnora.teachertcp.base.Order;

public class ConnectSuccessEvent extends Order {
}
