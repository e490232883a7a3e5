/*
 * Checks which native reader SReader.GetReader gives for several paths on one SView.
 */
package ht.svbase.model.io;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ht.svbase.views.SView;

/**
 * The open pipeline picks the native reader by the file's extension.
 */
@RunWith(RobolectricTestRunner.class)
public class SReaderTest {

    @Test
    public void readerIsChosenByExtensionWhateverItsCase() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SView sView = new SView(activity);

        // An upper-case STL extension still maps to STLNativeReader, so case is ignored.
        assertEquals(STLNativeReader.class, SReader.GetReader("/sdcard/a/Part.STL", sView).getClass());
        // .svlx gives SVL20NativeReader, not the reader for .svl.
        assertEquals(SVL20NativeReader.class, SReader.GetReader("/sdcard/a/car.svlx", sView).getClass());
        assertEquals(SVLNativeReader.class, SReader.GetReader("/sdcard/a/car.svl", sView).getClass());
        // Only the last extension counts: .stl.bak does not give the STL reader and gets
        // SVLNativeReader.
        assertEquals(SVLNativeReader.class, SReader.GetReader("/sdcard/a/car.stl.bak", sView).getClass());
    }
}
