package de.brilaro.xml.serializer.reflection;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps a field of a simple type (String, a number, boolean, an enum) to an attribute of the
 * element; name is the attribute's name (the field's name when empty). A missing attribute leaves
 * the field as it is, a null field writes no attribute.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Attribute {
    String name() default "";
}
