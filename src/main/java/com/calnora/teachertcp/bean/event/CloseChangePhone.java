package com.calnora.teachertcp.bean.event;

import com.calnora.teachertcp.base.Order;

/**
 * @Package com.calnora.teachertcp.bean.event
 * @FileName CloseChangePhone
 */

public class CloseChangePhone extends Order{
}
