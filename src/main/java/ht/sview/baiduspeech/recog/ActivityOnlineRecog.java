/*
 * Subclasses the base recognition activity, supplying only a raw resource and a true flag to its
 * constructor.
 */
package ht.sview.baiduspeech.recog;

import ht.sview.R;

public class ActivityOnlineRecog extends BaseRecogActivity {
    public ActivityOnlineRecog() {
        super(R.raw.offline_recog, true);
    }
}
