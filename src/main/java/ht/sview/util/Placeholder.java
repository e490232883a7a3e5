/*
 * Declares an empty class with no fields or methods.
 */
package ht.sview.util;

public class Placeholder {
}
