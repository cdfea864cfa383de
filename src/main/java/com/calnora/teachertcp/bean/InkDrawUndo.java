/*
 * Message for undoing one ink stroke. The caller picks the Action string, and Data carries the
 * page number and the stroke ID.
 */
package com.calnora.teachertcp.bean;

import com.calnora.teachertcp.base.Order;

/**
 * 撤销一笔：Action 为 "InkDrawUndo"（图片）或 "PptInkDelete"（PPT），Data 里是页码和笔迹ID。
 */
public class InkDrawUndo extends Order {

    /**
     * The only constructor assigns Action, so this initial value is always replaced.
     */
    private String Action = "InkDrawUndo";
    private DataBean Data;

    public InkDrawUndo(String action, DataBean data) {
        Action = action;
        Data = data;
    }

    public String getAction() {
        return Action;
    }

    public DataBean getData() {
        return Data;
    }

    public static class DataBean {

        /**
         * Field names are capitalized to match the keys the receiver expects.
         */
        private int Number;
        private String ID;

        public DataBean(int number, String Id) {
            Number = number;
            ID = Id;
        }

        public int getNumber() {
            return Number;
        }

        public String getID() {
            return ID;
        }
    }
}
