/*
 * Marks a method that PermissionUtils calls by reflection when the request with this requestCode
 * is denied.
 */
package ht.sview.util.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnPermissionDenied {
	int requestCode();
}
