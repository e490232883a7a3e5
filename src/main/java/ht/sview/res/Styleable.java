package ht.sview.res;

import ht.sview.R;

/**
 * The attribute sets of the settings views, read by index (see values/attrs_shell.xml).
 */
public final class Styleable {
    /** 0 title, 1 icon, 2 divider visibility. */
    public static final int[] SettingView = R.styleable.SettingView;
    /** 0 label name. */
    public static final int[] SettingLabel = R.styleable.SettingLabel;
}
