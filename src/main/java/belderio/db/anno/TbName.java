/*
 * Runtime-visible class annotation carrying a single string value, readable by reflection while
 * running.
 */
package belderio.db.anno;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TbName {
	String value();
}
