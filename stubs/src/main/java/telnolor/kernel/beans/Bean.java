/*
 * Stand-in for the Telnolor server: marks a bean class with its name, whether it runs unless the
 * configuration enables it, and the bean class whose kernel it is registered into (void: none;
 * Kernel: the root kernel).
 */
package telnolor.kernel.beans;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Bean {

	String name();

	Class<?> parent() default void.class;

	boolean active();
}
