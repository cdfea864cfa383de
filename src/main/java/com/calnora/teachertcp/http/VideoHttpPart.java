/*
 * Holds a video file path as the part value, together with an image key and path, so HTTPServer
 * uploads both files from one part. The placeholder keys videoFileNoKey and videoImageNoKey make
 * HTTPServer generate names that include the part's position in the list.
 */
package com.calnora.teachertcp.http;

/**
 * 视频上传类，同时上传视频文件和视频截图文件
 */
public class VideoHttpPart extends HttpPart {

    /**
     * 视频截图路径
     */
    private String videoImagePath;

    private String videoImageKey;
    public String getVideoImagePath() {
        return videoImagePath;
    }

    public void setVideoImagePath(String videoImagePath) {
        this.videoImagePath = videoImagePath;
    }

    public String getVideoImageKey() {
        return videoImageKey;
    }

    public void setVideoImageKey(String videoImageKey) {
        this.videoImageKey = videoImageKey;
    }

    public VideoHttpPart(String key, String value, String videoImageKey, String videoImagePath) {
        super(key, value);
        this.videoImagePath = videoImagePath;
        this.videoImageKey=videoImageKey;
    }
    /**
     * 使用本方法，视频文件的key为videoFileNoKey
     * 使用本方法，视频截图的key为videoImageNoKey
     * @param value 视频文件绝对路径
     * @param videoImagePath 视频截图文件绝对路径
     */
    public VideoHttpPart(String value, String videoImagePath) {
        super("videoFileNoKey", value);
        this.videoImagePath = videoImagePath;
        this.videoImageKey="videoImageNoKey";
    }

    /**
     * Keeps the placeholder video key but uses the given image key, so HTTPServer generates a name
     * for the video only.
     */
    public VideoHttpPart(String value,String videoImageKey, String videoImagePath) {
        super("videoFileNoKey", value);
        this.videoImagePath = videoImagePath;
        this.videoImageKey=videoImageKey;
    }
}
