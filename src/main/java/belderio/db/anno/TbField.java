/*
 * Runtime-visible field annotation carrying a string value, an int length and a boolean primay
 * flag.
 */
package belderio.db.anno;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface TbField {
	String value();
	int length();
	boolean primay();
}
