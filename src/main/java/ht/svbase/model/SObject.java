package ht.svbase.model;

/**
 * An object known to the native engine by its id.
 */
public interface SObject {
	/**
	 * The id is what calls into native use to find the object.
	 */
	int getID();

	String getName();
}
