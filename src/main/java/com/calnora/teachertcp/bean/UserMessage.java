/*
 * Holds the current user's id, nickname, school id and an activity class in static fields shared
 * by the whole process, filled by initUserMessage.
 */
package com.calnora.teachertcp.bean;

/**
 * @Package com.calnora.teachertcp.bean
 * @FileName UserMessage
 */

public class UserMessage {
    /**
     * Null until initUserMessage sets it; the String fields instead start as "".
     */
    public static Class<?> activity;
    public static String userId = "";
    public static String nickName = "";
    public static String portrait = "";
    public static String classId = "";
    public static String userType = "";
    public static String schoolId = "";

    /**
     * Although an instance method, it writes the shared static fields, so any instance overwrites
     * them for all readers. portrait, classId and userType are left untouched and keep "" unless
     * assigned directly.
     */
    public void initUserMessage(String userId, String nickName, String schoolId, Class<?> activity){
        UserMessage.userId = userId;
        UserMessage.nickName = nickName;
        UserMessage.schoolId = schoolId;
        UserMessage.activity = activity;

    }


}
