/*
 * Order holding six doubles in a nested DataBean: centre X and Y, delta X and Y, and translate X
 * and Y. The tag is PhotoManipulation unless the two-argument constructor supplies another.
 * ImageInfo can keep one of these, and callers fill the values through the constructors or the
 * setters.
 */
package com.calnora.teachertcp.bean;

import com.calnora.teachertcp.base.Order;

public class MoveOrder extends Order {

    private String Action = "PhotoManipulation";
    private DataBean Data;

    /**
     * Leaves Data null, so getData returns null until setData is called.
     */
    public MoveOrder() {
    }

    public MoveOrder(DataBean data) {
        Data = data;
    }

    public MoveOrder(String action, DataBean data) {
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

        private double CenterX;
        private double CenterY;
        /**
         * The deltas default to 1.0, while the centres and translations default to 0.0, so a
         * DataBean built with no arguments has unit deltas and no offset.
         */
        private double DeltaX = 1.0;
        private double DeltaY = 1.0;
        private double TranslateX;
        private double TranslateY;


        public DataBean() {
        }

        /**
         * Arguments in order are centre X, centre Y, delta X, delta Y, translate X and translate
         * Y; passing them here replaces the 1.0 delta defaults.
         */
        public DataBean(double centerX, double centerY, double deltaX, double deltaY, double translateX, double translateY) {
            CenterX = centerX;
            CenterY = centerY;
            DeltaX = deltaX;
            DeltaY = deltaY;
            TranslateX = translateX;
            TranslateY = translateY;
        }

        public double getCenterX() {
            return CenterX;
        }

        public void setCenterX(double CenterX) {
            this.CenterX = CenterX;
        }

        public double getCenterY() {
            return CenterY;
        }

        public void setCenterY(double CenterY) {
            this.CenterY = CenterY;
        }

        public double getDeltaX() {
            return DeltaX;
        }

        public void setDeltaX(double DeltaX) {
            this.DeltaX = DeltaX;
        }

        public double getDeltaY() {
            return DeltaY;
        }

        public void setDeltaY(double DeltaY) {
            this.DeltaY = DeltaY;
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
