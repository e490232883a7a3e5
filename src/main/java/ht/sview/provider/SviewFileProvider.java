/*
 * Subclasses the support-library FileProvider without adding or overriding anything.
 */
package ht.sview.provider;

import android.support.v4.content.FileProvider;

public class SviewFileProvider extends FileProvider {

}
