/* Stand-in for the Telnolor server: a field set from the configuration key <bean path>/<alias>. */
package telnolor.kernel.beans.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ConfigField {

	String desc();

	String alias() default "";
}
