/*
 * JSON model of the teacher broadcast after its 2-byte header is removed: an Action string plus a
 * Json object with the teacher's ID, name, device name, sex and HTTP port.
 */
package com.calnora.teachertcp.bean;

/**
 * 教师端的UDP广播（去掉2字节包头后的JSON）：{"Action":"NoticeSimpleSelf","Json":{...}}
 */
public class UDPNoticeReq {

    /**
     * The default applies only when the parsed JSON has no Action key.
     */
    private String Action = "NoticeSimpleSelf";
    /**
     * Named Json to match the key in the broadcast; it is null if that key is missing.
     */
    private JsonBean Json;

    public String getAction() {
        return Action;
    }

    public JsonBean getJson() {
        return Json;
    }

    public static class JsonBean {
        private int TeacherID;
        private String Name;
        private String DeviceName;
        /**
         * "1" 为男。
         */
        private String Sex;
        /**
         * A missing key leaves this 0.
         */
        private int HttpPort;

        public int getTeacherID() {
            return TeacherID;
        }

        public String getName() {
            return Name;
        }

        public String getDeviceName() {
            return DeviceName;
        }

        public String getSex() {
            return Sex;
        }

        public int getHttpPort() {
            return HttpPort;
        }
    }
}
