package com.calnora.teachertcp.bean.event;

import com.calnora.teachertcp.base.Order;

/**
 * @Package com.calnora.teachertcp.bean.event
 * @FileName FinishEvent
 */

public class FinishEvent extends Order {
    //用于关闭其他界面的事件
}
