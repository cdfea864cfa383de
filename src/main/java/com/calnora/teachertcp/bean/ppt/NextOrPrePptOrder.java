/*
 * Command for moving to the previous or next PPT page, labelled "PptClick"; its single constructor
 * takes the integer Data, so each instance starts with an explicit value.
 */
package com.calnora.teachertcp.bean.ppt;

import com.calnora.teachertcp.base.Order;

/**
 * 上一页 或者下一页的指令
 */

public class NextOrPrePptOrder extends Order {
    private String Action="PptClick";
    private int Data;
    public NextOrPrePptOrder(int data) {
        this.Data = data;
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
