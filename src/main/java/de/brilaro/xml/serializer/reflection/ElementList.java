package de.brilaro.xml.serializer.reflection;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps a List field to child elements: a wrapper element named name (the field's name when
 * empty) holds one element named entry for each item. The item class is the list's type argument.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ElementList {
    String entry();

    String name() default "";
}
