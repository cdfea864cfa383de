/*
 * Pairs one request parameter key with its value. Both are fixed at construction, since there are
 * no setters.
 */
package com.calnora.teachertcp.http;

/**
 * 请求参数：键和值（文件参数的值是文件的绝对路径）
 */
public class HttpPart {
    private String key;
    private String value;

    public HttpPart(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
