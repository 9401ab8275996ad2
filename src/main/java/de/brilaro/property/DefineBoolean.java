/*
 * Marks a property method with its Boolean default; runtime retention lets Properties read it by
 * reflection.
 */
package de.brilaro.property;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The default of a Boolean property.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DefineBoolean {
    boolean value();
}
