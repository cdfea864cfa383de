/*
 * Command sent to close a PPT: the action defaults to "PptEnd" and Data carries an integer, which
 * stays 0 when the no-argument constructor is used.
 */
package com.calnora.teachertcp.bean.ppt;

import com.calnora.teachertcp.base.Order;

/**
 * 点击ppt关闭的指令
 */

public class ClosePptOrder extends Order {
    private String Action="PptEnd";
    private int Data;
    public ClosePptOrder(int data) {
        this.Data = data;
    }

    public ClosePptOrder() {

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
