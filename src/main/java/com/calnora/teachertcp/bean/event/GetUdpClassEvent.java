/*
 * Order subclass that carries one UDPClassRoomInfo in a public mutable field, set by its single
 * constructor and possibly null.
 */
package com.calnora.teachertcp.bean.event;

import com.calnora.teachertcp.activity.UDPClassRoomInfo;
import com.calnora.teachertcp.base.Order;

/**
 * @Package com.calnora.teachertcp.bean.event
 * @FileName GetUdpClassEvent
 */

public class GetUdpClassEvent extends Order {
    public UDPClassRoomInfo mUDPClassRoomInfo;

    public GetUdpClassEvent(UDPClassRoomInfo mUDPClassRoomInfo){
        this.mUDPClassRoomInfo = mUDPClassRoomInfo;
    }
}
