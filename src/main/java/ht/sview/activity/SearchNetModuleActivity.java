package ht.sview.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import ht.sview.R;
import ht.sview.fragment.NetFileFragment;

/**
 * Shares activity_search_module with SearchModuleActivity but hosts a NetFileFragment instead. A
 * new instance is added to ll_container on the first onCreate; after recreation the restored one is kept.
 */
public class SearchNetModuleActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_module);

        cn.ui.statusbar.util.StatusBarHelper.setColor(this, ContextCompat.getColor(this, R.color.theme_color));
        if (savedInstanceState == null) {
            FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
            fragmentManager.add(R.id.ll_container, new NetFileFragment());
            fragmentManager.commit();
        }
    }
}
