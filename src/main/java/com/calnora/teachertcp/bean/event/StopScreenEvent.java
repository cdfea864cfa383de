package com.calnora.teachertcp.bean.event;

import com.calnora.teachertcp.base.Order;

/**
 * @Package com.calnora.teachertcp.bean.event
 * @FileName StopScreenEvent
 */

public class StopScreenEvent extends Order {
    //结束传输屏幕
}
