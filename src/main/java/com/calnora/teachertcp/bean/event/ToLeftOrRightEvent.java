/*
 * Order subclass that carries one direction string, normally TO_LEFT or TO_RIGHT, though the
 * constructor accepts any value.
 */
package com.calnora.teachertcp.bean.event;

import com.calnora.teachertcp.base.Order;

/**
 * @Package com.calnora.teachertcp.bean.event
 * @FileName ToLeftOrRightEvent
 */

public class ToLeftOrRightEvent extends Order {
    public static final String TO_LEFT = "toLeft";
    public static final String TO_RIGHT = "toRight";

    /**
     * Public and mutable; compare it against the constants with equals, not ==.
     */
    public String message;

    public ToLeftOrRightEvent(String message){
        this.message = message;
    }
}
