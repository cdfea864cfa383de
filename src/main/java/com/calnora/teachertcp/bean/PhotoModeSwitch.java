/*
 * Order with a caller-supplied tag and an int mode; the two constants below name the values 0 and
 * 1, but the constructor accepts any int.
 */
package com.calnora.teachertcp.bean;

import com.calnora.teachertcp.base.Order;

public class PhotoModeSwitch extends Order {

    private String Action = "PhotoModeSwitch";
    private int Data;

    public PhotoModeSwitch(String action, int data) {
        Action = action;
        Data = data;
    }

    /**
     * Named values for Data; this class does not check that Data holds one of them.
     */
    public static final int PHOTO = 0;
    public static final int COMMENT = 1;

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
