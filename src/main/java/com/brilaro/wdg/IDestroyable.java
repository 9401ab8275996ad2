package com.brilaro.wdg;

/**
 * Something holding resources that are released by destroy(); afterwards isDestroyed() is true.
 */
public interface IDestroyable {
    void destroy();

    boolean isDestroyed();
}
