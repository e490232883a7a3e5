package ht.sview.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import ht.sview.R;
import ht.sview.fragment.ModelSearchFragment;

/**
 * Hosts a ModelSearchFragment in ll_container. A new fragment instance is added on first creation
 * only; after recreation from a configuration change the restored fragment is kept.
 */
public class SearchModuleActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_module);
        cn.ui.statusbar.util.StatusBarHelper.setColor(this, ContextCompat.getColor(this, R.color.theme_color));

        if (savedInstanceState != null) return;
        FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
        fragmentManager.add(R.id.ll_container, new ModelSearchFragment());
        fragmentManager.commit();
    }
}
