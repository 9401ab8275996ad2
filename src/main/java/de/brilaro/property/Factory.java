package de.brilaro.property;

/**
 * Makes the default value of an object property (see {@link DefineObject}).
 */
public interface Factory {
    Object createObject();
}
