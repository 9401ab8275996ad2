package com.brilaro.wiz;

/**
 * How the contents of a repository are stored.
 */
public enum Compression {
    /** stored as they are: fastest */
    None,
    /** gzip-compressed wherever that makes them smaller */
    AutoGZIP
}
