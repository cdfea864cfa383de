/*
 * Order subclass for a mouse move: Action starts as "MouseMove", and Data holds a nested DataBean
 * with X and Y translation values as doubles.
 */
package com.calnora.teachertcp.bean.mouse;

import com.calnora.teachertcp.base.Order;

/**
 * @Package com.calnora.teachertcp.bean.mouse
 * @FileName MouseMoveOrder
 */

public class MouseMoveOrder extends Order {
    /**
     * Action : MouseMove
     */

    private String Action = "MouseMove";
    /**
     * Holds whatever the constructor received, including null, with no copy made.
     */
    private DataBean Data;

    /**
     * Takes the DataBean reference as given, so later changes made through the caller's DataBean
     * show up in this order.
     */
    public MouseMoveOrder(DataBean data){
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

    /**
     * Static nested holder with no reference to an outer order, so one instance can be built first
     * and then passed in.
     */
    public static class DataBean {
        private double TranslateX;
        private double TranslateY;

        /**
         * Both values are stored as given, with no range check; negatives are kept as they are.
         */
        public DataBean(double TranslateX,double TranslateY){
            this.TranslateX = TranslateX;
            this.TranslateY = TranslateY;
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
