/*
 * A fixed message whose Action is "Disconnect" and whose Data is an empty string; no member
 * changes either value.
 */
package com.calnora.teachertcp.bean;

import com.calnora.teachertcp.base.Order;

/**
 * 教师端断开连接的指令。
 */
public class DisconnectOrder extends Order {

    private String Action = "Disconnect";
    private String Data = "";

    public String getAction() {
        return Action;
    }

    public String getData() {
        return Data;
    }
}
