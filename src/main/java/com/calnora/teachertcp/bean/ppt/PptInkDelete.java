/*
 * Command that deletes PPT ink notes: the action "PptInkDelete" is paired with a DataBean naming
 * the slide and the ID to remove. The nested DataBean is built in one call from both values and
 * has no no-argument constructor.
 */
package com.calnora.teachertcp.bean.ppt;

import com.calnora.teachertcp.base.Order;

/**
 * （TCP）PPT删除笔记发送指令
 */

public class PptInkDelete extends Order {
    private String Action="PptInkDelete";
    private DataBean Data;

    public PptInkDelete(DataBean data) {
        this.Data = data;
    }

    public String getAction() {
        return Action;
    }

    public void setAction(String Action) {
        this.Action = Action;
    }

    public DataBean getData() {
        return Data;
    }

    public void setData(DataBean Data) {
        this.Data = Data;
    }

    public static class DataBean {
        /**
         * SlideNumber : 1
         * ID : 1405188744
         */

        private int SlideNumber;
        /**
         * ID is a string here although the sample above shows a number, so a numeric ID must be
         * turned into text before construction.
         */
        private String ID;

        public DataBean(int slideNumber, String ID) {
            SlideNumber = slideNumber;
            this.ID = ID;
        }

        public int getSlideNumber() {
            return SlideNumber;
        }

        public void setSlideNumber(int SlideNumber) {
            this.SlideNumber = SlideNumber;
        }

        public String getID() {
            return ID;
        }

        public void setID(String ID) {
            this.ID = ID;
        }
    }
}
