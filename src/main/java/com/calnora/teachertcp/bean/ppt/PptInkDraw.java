/*
 * Command asking the TV side to draw PPT ink, labelled "PptInkDraw". Its DataBean gathers the
 * starting slide number, the canvas ID and the canvas offset along X and Y, and all four are
 * supplied together through the constructor, the only way shown to build one.
 */
package com.calnora.teachertcp.bean.ppt;

import com.calnora.teachertcp.base.Order;

/**
 * （TCP）PPT在电视端画笔记发送的指令
 */

public class PptInkDraw extends Order {
    private String Action="PptInkDraw";
    private DataBean Data;

    public PptInkDraw(DataBean data) {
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
         * SlideNumber就是从哪一页开始画，从1开始的页码
         *
         * ID用来区分不同的画布
         *
         * TranslateX、TranslateY是图形画布移动后的偏移量
         */
        private int SlideNumber;
        private String ID;
        /**
         * The offsets are doubles, so a canvas shifted by a fraction, such as 12.5 along X, is
         * carried without rounding.
         */
        private double TranslateX;
        private double TranslateY;

        public DataBean(int slideNumber, String ID, double translateX, double translateY) {
            // Only ID needs this, because the other parameter names differ in case from their
            // fields.
            SlideNumber = slideNumber;
            this.ID = ID;
            TranslateX = translateX;
            TranslateY = translateY;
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

        public double getTranslateX() {
            return TranslateX;
        }

        public void setTranslateX(double TranslateX) {
            this.TranslateX = TranslateX;
        }

        public double getTranslateY() {
            return TranslateY;
        }

        public void setTranslateY(double TranslateY) {
            this.TranslateY = TranslateY;
        }
    }
}
