/*
 * Holds one header name and value; equality and hash use both fields and accept nulls, so equal
 * headers match in sets and maps.
 */
package de.brilaro.http_utils;

/**
 * An HTTP request header: name and value.
 */
public class Header {
    public final String name;
    public final String value;

    public Header(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Header)) {
            return false;
        }
        Header h = (Header) o;
        return java.util.Objects.equals(name, h.name) && java.util.Objects.equals(value, h.value);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(name, value);
    }

    @Override
    public String toString() {
        return name + ": " + value;
    }
}
