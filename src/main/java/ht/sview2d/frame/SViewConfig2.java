/*
 * A ViewConfig subtype with no members; SViewFrame2 keeps one static instance.
 */
package ht.sview2d.frame;

import ht.sv2dbase.views.ViewConfig;

public class SViewConfig2 extends ViewConfig {
}
