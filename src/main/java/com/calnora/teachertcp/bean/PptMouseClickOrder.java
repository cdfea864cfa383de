/*
 * Order pairing the preset tag PptMouseClick with a DataBean that holds a slide number and X and Y
 * translations stored as floats.
 */
package com.calnora.teachertcp.bean;

import com.calnora.teachertcp.base.Order;

public class PptMouseClickOrder extends Order {

    private String Action = "PptMouseClick";
    private DataBean Data;

    public PptMouseClickOrder(DataBean data) {
        Data = data;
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

        private int SlideNumber;
        /**
         * Stored as float, but the setters take int, so after construction only whole values can
         * be written; for example, setTranslateX(3) stores 3.0f, and a fractional 2.5f can only
         * arrive through the constructor.
         */
        private float TranslateX;
        private float TranslateY;

        public DataBean(int slideNumber, float translateX, float translateY) {
            SlideNumber = slideNumber;
            TranslateX = translateX;
            TranslateY = translateY;
        }

        public int getSlideNumber() {
            return SlideNumber;
        }

        public void setSlideNumber(int SlideNumber) {
            this.SlideNumber = SlideNumber;
        }

        public float getTranslateX() {
            return TranslateX;
        }

        public void setTranslateX(int TranslateX) {
            this.TranslateX = TranslateX;
        }

        public float getTranslateY() {
            return TranslateY;
        }

        public void setTranslateY(int TranslateY) {
            this.TranslateY = TranslateY;
        }
    }
}
