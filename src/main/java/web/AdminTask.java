/*
 * A runtime-visible method annotation carrying an optional list of strings, which is empty when
 * none are given.
 */
package web;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AdminTask {
    String[] value() default {};
}
