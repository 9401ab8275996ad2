package de.brilaro.httpclient;

/**
 * The HTTP request methods.
 */
public enum Method {
    GET, POST, PUT, DELETE
}
