/*
 * Hosts one fragment, chosen by the "enter" int extra: trends, shares, collection, feedback,
 * profile details or about, each with a matching top-bar title. A launch URI carrying a "shareid"
 * query parameter overrides the choice with TYPE_TREND and sets the application's isSplashShown
 * flag. TYPE_HELP instead opens HelpActivity and finishes this activity. initFragment assigns the
 * static topBar before initTopBar attaches the back handler, which finishes with a custom exit
 * animation.
 */
package ht.sview.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;

import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.dialog.HelpActivity;
import ht.sview.fragment.AboutFragment;
import ht.sview.fragment.FeedbackFragment;
import ht.sview.fragment.MyCollectFragment;
import ht.sview.fragment.MyShareFragment;
import ht.sview.fragment.NetTrendsFragment;
import ht.sview.fragment.UserInfoFragment;
import ht.sview.util.AnalyticsHelper;
import ht.sview.view.NormalTopBar;

/**
 * 在这个Activity里放置碎片
 */

public class PrivateManageActivity extends AppCompatActivity {

    /**
     * Accepted values of EXTRA_ENTER. Any value without a branch below, including TYPE_DEFAULT,
     * shows no fragment.
     */
    public static final int TYPE_DEFAULT = 1;//个人中心（暂时不用）
    public static final int TYPE_COLLECT = 2;//我的收藏
    public static final int TYPE_HELP = 3;//使用入门
    public static final int TYPE_ADVICE = 4;//意见反馈

    public static final int TYPE_TREND = 6;//我的动态
    public static final int TYPE_SHARED = 7;//我的分享
    public static final int TYPE_FILL_DETAIL = 8;//完善资料
    public static final int TYPE_ABOUT = 9;//关于

    /**
     * Key of the int extra read by initFragment; a missing extra means TYPE_DEFAULT.
     */
    public static final String EXTRA_ENTER = "enter";

    private FragmentManager fragmentManager;

    public final String tagSpace = "space";
    public final String tagCollect = "collect";
    public final String tagGuide = "guide";
    public final String tagAdvice = "advice";
    public final String tagCustom = "custom";
    public final String tagShareNew = "share_new";//我的分享
    public final String tagFillDetail = "filldetail";//完善资料
    public final String tagAbout = "about";//关于
    private int enterType;

    /**
     * Static, so it refers to the bar of whichever instance last ran initFragment.
     */
    public static NormalTopBar topBar;
    String shareId;

    private Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_private_manage);
        fragmentManager = getSupportFragmentManager();
        cn.ui.statusbar.util.StatusBarHelper.setColor(this, ContextCompat.getColor(this, R.color.theme_color));
        initFragment();//初始化要展示的Fragment
        // Must follow initFragment, which assigns topBar. topBar is set before any branch, so this
        // is true even for TYPE_HELP.
        initTopBar();
    }

    /**
     * 初始化显示相应的Fragment
     */
    private void initFragment() {
        enterType = getIntent().getIntExtra(EXTRA_ENTER, TYPE_DEFAULT);
        /**
         * 从Uri中获取到了shareId，于是进入我的动态
         */
        Uri data = getIntent().getData();
        // Reset to false on every entry and set to true only when the activity was launched with a
        // data URI.
        SApplication.getInstance().isSplashShown = false;
        if (data != null) {
            shareId = data.getQueryParameter("shareid");
            SApplication.getInstance().isSplashShown = true;
            // A URI without "shareid" keeps the type from the extra but still sets isSplashShown.
            if (shareId != null)
                enterType = TYPE_TREND;
        }
        String tag;
        topBar = (NormalTopBar) findViewById(R.id.topBar);
        // TYPE_DEFAULT and any unknown type leave currentFragment null and tag null, and no
        // fragment transaction is run for them.
        if (enterType == TYPE_DEFAULT) {

            tag = null;
        } else if (enterType == TYPE_TREND) {
            currentFragment = new NetTrendsFragment();
            tag = tagCollect;
            // The "pushParam" extra is passed on as "param", and "targetid" is added only when a
            // non-empty shareId came from the URI.
            String pushParam = getIntent().getStringExtra("pushParam");
            Bundle bundle = new Bundle();
            bundle.putString("param", pushParam);
            if (!TextUtils.isEmpty(shareId))
                bundle.putString("targetid", shareId);
            currentFragment.setArguments(bundle);
            topBar.setTitle(R.string.my_trends);
        } else if (enterType == TYPE_SHARED) {
            currentFragment = new MyShareFragment();
            tag = tagShareNew;
            topBar.setTitle(R.string.my_shared);
        } else if (enterType == TYPE_COLLECT) {
            currentFragment = new MyCollectFragment();
            tag = tagCollect;
            topBar.setTitle(R.string.my_collection);
        } else if (enterType == TYPE_HELP) {
            // Help lives in its own activity; return skips the fragment transaction below.
            Intent intent = new Intent(this, HelpActivity.class);
            startActivity(intent);
            finish();
            return;
        } else if (enterType == TYPE_ADVICE) {
            currentFragment = new FeedbackFragment();
            tag = tagAdvice;
            topBar.setTitle(R.string.my_advice);
        } else if (enterType == TYPE_FILL_DETAIL) {
            currentFragment = new UserInfoFragment();

            String nickName = getIntent().getStringExtra("nickName");
            // The nickname is set on the fragment before it is attached to this activity.
            if (nickName != null)
                ((UserInfoFragment) currentFragment).setText(nickName);
            tag = tagFillDetail;
            topBar.setTitle(R.string.fill_detail);

        } else if (enterType == TYPE_ABOUT) {
            currentFragment = new AboutFragment();
            tag = tagAbout;
            topBar.setTitle(R.string.about);
        } else {
            tag = null;
        }
        if (currentFragment != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // The tag is stored with the fragment so findFragmentByTag can locate it later.
            transaction.replace(R.id.frag_contaoner, currentFragment, tag);
            transaction.commit();//显示Fragment
        }
    }

    private void initTopBar() {
        topBar.setOnTopBarListener(new NormalTopBar.TopBarListener() {
            @Override
            public void onBackClick() {
                finish();
                // Called after finish so the exit animation applies to this activity.
                overridePendingTransition(R.anim.pre_in, R.anim.pre_out);
            }

            @Override
            public void onSearchClick() {

            }

            @Override
            public void onSortClick() {

            }
        });
    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("activity onActivityResult requestCode: "+requestCode+" resultCode: "+resultCode);
        // Results are forwarded only to a fragment registered under tagSpace; when none is found,
        // nothing is forwarded.
        Fragment spaceFragment = fragmentManager.findFragmentByTag(tagSpace);
        if (spaceFragment != null) {
            spaceFragment.onActivityResult(requestCode, resultCode, data);
        }

    }



    @Override
    protected void onResume() {
        super.onResume();
        // Paired with AnalyticsHelper.pause in onPause.
        AnalyticsHelper.resume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsHelper.pause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
