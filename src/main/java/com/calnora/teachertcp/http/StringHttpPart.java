/*
 * Plain text field that HTTPServer sends as a form body parameter.
 */
package com.calnora.teachertcp.http;

public class StringHttpPart extends HttpPart {
    private final String TAG="StringHttpPart.class";
    public StringHttpPart(String key, String value) {
        super(key, value);
    }
}
