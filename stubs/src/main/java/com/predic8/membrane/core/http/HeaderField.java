/*
 * Stand-in for the proxy library's HTTP header field (not served on Maven Central): name and value.
 */
package com.predic8.membrane.core.http;

public class HeaderField {

    private final String name;
    private final String value;

    public HeaderField(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getHeaderName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
