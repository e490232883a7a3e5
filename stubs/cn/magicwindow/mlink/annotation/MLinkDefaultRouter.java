/*
 * Stand-in for the MagicWindow deep-link SDK (cn.magicwindow, not on Maven Central): marks the
 * activity that opens deep links no other router claims.
 */
package cn.magicwindow.mlink.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MLinkDefaultRouter {
}
