package ht.sview.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.provider.ContactsContract.Data;

/**
 * Retained fragment that keeps a contact data object across configuration changes.
 */
@SuppressLint("ValidFragment")
public class BitmapSaverFragment extends BaseFragment {

    public static final String TAG = "bitmapsaver";
    private Data data;
    /**
     * Required by the framework to re-create the fragment after process restore; data is then null.
     */
    public BitmapSaverFragment() {
    }

    /**
     * Used by newInstance; the data lives only in this field and is not in the arguments bundle.
     */
    private BitmapSaverFragment(Data data) {
        this.data = data;
    }

    public static BitmapSaverFragment newInstance(Data data) {
        return new BitmapSaverFragment(data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the same object, and so the data field, across
        // configuration changes.
        setRetainInstance(true);
    }

    public Data getData() {
        return data;
    }
}
