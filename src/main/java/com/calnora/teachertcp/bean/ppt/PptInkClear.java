/*
 * Command that clears PPT ink notes; unlike the other commands, Data is preset to 1, so a new
 * instance needs no arguments before sending.
 */
package com.calnora.teachertcp.bean.ppt;

import com.calnora.teachertcp.base.Order;

/**
 * （TCP）PPT笔记清空 发送的指令
 */

public class PptInkClear extends Order {
    private String Action="PptInkClear";
    private int Data=1;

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
