/*
 * Holds the TCP command for selecting a PPT, pairing the action name "PptSelect" with an integer
 * Data value given at construction or set later.
 */
package com.calnora.teachertcp.bean.ppt;

import com.calnora.teachertcp.base.Order;

/**
 * 选择PPT发送的Tcp指令
 */

public class ChoosePptOrder extends Order {
    private String Action="PptSelect";
    private int Data;
    public ChoosePptOrder(int data) {
        this.Data = data;
    }
    /**
     * The no-argument constructor leaves Data at 0 and keeps the default action.
     */
    public  ChoosePptOrder() {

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
