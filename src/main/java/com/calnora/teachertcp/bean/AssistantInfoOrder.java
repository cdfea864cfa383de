/*
 * Order that carries a teacher name and a device name under the preset action tag AssistantInfo;
 * the nested DataBean holds the two strings and the outer class pairs it with the tag.
 */
package com.calnora.teachertcp.bean;

import com.calnora.teachertcp.base.Order;

public class AssistantInfoOrder extends Order {

    /**
     * Preset on every instance; the only constructor sets just the payload, so the tag changes
     * only through setAction.
     */
    private String Action = "AssistantInfo";
    private DataBean Data;

    public AssistantInfoOrder(DataBean data) {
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

    /**
     * Plain pair of strings with no checks; either may be null.
     */
    public static class DataBean {

        private String TeacherName;
        private String DeviceName;

        public DataBean(String teacherName, String deviceName) {
            TeacherName = teacherName;
            DeviceName = deviceName;
        }

        public String getTeacherName() {
            return TeacherName;
        }

        public void setTeacherName(String TeacherName) {
            this.TeacherName = TeacherName;
        }

        public String getDeviceName() {
            return DeviceName;
        }

        public void setDeviceName(String DeviceName) {
            this.DeviceName = DeviceName;
        }
    }
}
