/*
 * Order with the tag Keyboard and an int key code; the constants below give named codes, but the
 * constructor accepts any int.
 */
package com.calnora.teachertcp.bean;

import com.calnora.teachertcp.base.Order;

public class KeyOrder extends Order {
    /**
     * Fixed codes for the arrow keys and back; nothing in this class limits Data to these values.
     */
    public static final int UP = 38;
    public static final int DOWN = 40;
    public static final int LEFT = 37;
    public static final int RIGHT = 39;
    public static final int BACK = 8;

    private String Action = "Keyboard";
    private int Data;

    public KeyOrder(int data) {
        Data = data;
    }

    public String getAction() {
        return Action;
    }

    public void setAction(String Action) {
        this.Action = Action;
    }

    public int getData() {
        return Data;
    }

    public void setData(int Data) {
        this.Data = Data;
    }
}
