/*
 * Order carrying a number, a string ID, X and Y translations and a colour string in a nested
 * DataBean, under a tag the constructor supplies. The only constructor assigns Action, so the
 * preset InkDrawStart tag is always replaced by the argument. Its payload matches
 * InkDrawMouseMove's, with a colour added.
 */
package com.calnora.teachertcp.bean;

import com.calnora.teachertcp.base.Order;

public class InkDrawStart extends Order {

    private String Action = "InkDrawStart";
    private DataBean Data;

    public InkDrawStart(String action, DataBean data) {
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
         * Written by setNumber, whose parameter is named SlideNumber; both refer to this one
         * field.
         */
        private int Number;
        private String ID;
        private double TranslateX;
        private double TranslateY;
        private String Color;

        /**
         * Takes the ID second, before the two translations, and the colour last.
         */
        public DataBean(int number, String Id, double translateX, double translateY, String color) {
            Number = number;
            ID = Id;
            TranslateX = translateX;
            TranslateY = translateY;
            Color = color;
        }

        public int getNumber() {
            return Number;
        }

        public void setNumber(int SlideNumber) {
            this.Number = SlideNumber;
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

        public String getColor() {
            return Color;
        }

        public void setColor(String Color) {
            this.Color = Color;
        }
    }
}
