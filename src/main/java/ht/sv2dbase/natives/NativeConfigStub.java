/*
 * Declares an empty class in the natives package with no members.
 */
package ht.sv2dbase.natives;

public class NativeConfigStub {
}
