/*
 * Stand-in for afinal's @Id (afinal, the Android ORM/HTTP/bitmap library, is served by no
 * registry): marks the primary-key field of a FinalDb entity, with an optional column name.
 */
package net.tsz.afinal.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Id {
	String column() default "";
}
