/*
 * Stand-in for the MagicWindow deep-link SDK (cn.magicwindow, not on Maven Central): marks an
 * activity that opens the deep links with one of the given keys.
 */
package cn.magicwindow.mlink.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MLinkRouter {
    String[] keys();
}
