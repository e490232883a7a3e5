/*
 * A ModelPanel built on an SView2D that adds nothing of its own.
 */
package ht.sview2d.frame;

import ht.sv2dbase.views.ModelPanel;
import ht.sv2dbase.views.SView2D;

public class FrameParameters extends ModelPanel{

    public FrameParameters(SView2D sView2D) {
        super(sView2D);
    }
    
}
