/*
 * Order carrying an int number, X and Y translations as doubles and a string ID in a nested
 * DataBean, under a tag the constructor supplies. The only constructor assigns Action, so the
 * preset InkDrawMouseMove tag is always replaced by the argument.
 */
package com.calnora.teachertcp.bean;

import com.calnora.teachertcp.base.Order;

public class InkDrawMouseMove extends Order{

    private String Action = "InkDrawMouseMove";
    private DataBean Data;

    public InkDrawMouseMove(String action, DataBean data) {
        Action = action;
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
        /**
         * Public, unlike the other fields, so it can be read or written directly as well as
         * through the accessors.
         */
        public int Number;
        private double TranslateX;
        private double TranslateY;
        private String ID;

        public void setNumber(int number) {
            Number = number;
        }

        public int getNumber() {
            return Number;
        }

        /**
         * Parameter order is number, X, Y, then ID, unlike InkDrawStart.DataBean, which takes the
         * ID second.
         */
        public DataBean(int number, double translateX, double translateY, String Id) {
            Number = number;
            TranslateX = translateX;
            TranslateY = translateY;
            ID = Id;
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

        public String getID() {
            return ID;
        }

        public void setID(String ID) {
            this.ID = ID;
        }
    }
}
