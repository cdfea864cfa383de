/*
 * Marker subclass of Order with no fields; only its type carries meaning.
 */
package com.calnora.teachertcp.bean.event;

import com.calnora.teachertcp.base.Order;

public class ChangeHDEvent extends Order {
}
