/*
 * Stand-in for the host web client's form body: name=value pairs, URL-encoded in UTF-8. A null value
 * is left out.
 */
package com.talnoro.webclient;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class ParameterBody extends Body {

    private final StringBuilder text = new StringBuilder();

    public void addParameter(String name, Object value) {
        if (value == null) {
            return;
        }
        if (text.length() > 0) {
            text.append('&');
        }
        text.append(URLEncoder.encode(name, StandardCharsets.UTF_8)).append('=')
            .append(URLEncoder.encode(value.toString(), StandardCharsets.UTF_8));
    }

    @Override
    public String getContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    @Override
    public byte[] getBytes() {
        return text.toString().getBytes(StandardCharsets.UTF_8);
    }
}
