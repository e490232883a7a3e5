/*
 * Combines a search box with a cloud-space file list. onCreate places a fresh ModelSpaceFragment
 * in the container, and the search box's listener drives it: a non-empty keyword is handed to the
 * fragment's loadFiles, an empty one only shows a hint, and cancel closes the screen.
 */
package ht.sview.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import ht.svbase.util.UIHelper;
import ht.sview.R;
import ht.sview.fragment.ModelSpaceFragment;
import ht.sview.view.SearchView;

/**
 * Search in the cloud space (from the space's search row): a search box over a ModelSpaceFragment,
 * which lists the files matching the keyword. Cancelling closes the screen.
 */
public class ModelSearchActivity extends AppCompatActivity {

    private ModelSpaceFragment spaceFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_model_search);
        cn.ui.statusbar.util.StatusBarHelper.setColor(this, ContextCompat.getColor(this, R.color.theme_color));

        spaceFragment = new ModelSpaceFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_container, spaceFragment).commit();

        SearchView searchView = (SearchView) findViewById(R.id.searchView);
        searchView.setOnSearchLisetner(new SearchView.OnSearchListener() {
            @Override
            public void onSearch(String keyword) {
                // The keyboard is hidden first in both outcomes, so the result or message is not
                // covered.
                UIHelper.hideSoftKeyboard(ModelSearchActivity.this);
                // An empty keyword never reaches the fragment.
                if (TextUtils.isEmpty(keyword)) {
                    UIHelper.showMessage(ModelSearchActivity.this, getString(R.string.no_key));
                } else {
                    spaceFragment.loadFiles(keyword);
                }
            }

            @Override
            public void onCancel() {
                UIHelper.hideSoftKeyboard(ModelSearchActivity.this);
                finish();
            }
        });
    }
}
