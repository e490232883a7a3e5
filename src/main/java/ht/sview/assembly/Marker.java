/*
 * Empty interface with no methods; implementing it adds no behavior.
 */
package ht.sview.assembly;

public interface Marker{
}
