/*
 * Key and value pair as its own HttpPart subtype, adding nothing further.
 */
package com.calnora.teachertcp.http;

public class JsonHttpPart extends HttpPart {
    public JsonHttpPart(String key, String value) {
        super(key, value);
    }
}
