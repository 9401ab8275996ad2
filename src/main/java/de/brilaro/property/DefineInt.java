package de.brilaro.property;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The default and the range of an Integer property; values set outside the range are clamped.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DefineInt {
    int value();

    int min() default Integer.MIN_VALUE;

    int max() default Integer.MAX_VALUE;
}
