/*
 * Opens the Umeng share board for a web link or an image. Chinese social platforms are listed when
 * the app language contains zh, and foreign ones otherwise. share builds the media, picks the list
 * and registers a board listener; on a tap, that listener sets the chosen platform, adds the title
 * as text and shares through shareListener, which only logs. The three constructors differ only in
 * which of thumbImage, url, title and description they fill, and the rest stay null.
 */
package ht.sview.util;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import ht.svbase.util.UIHelper;
import ht.sview.R;

public class ShareHelper {
    /**
     * Set only by the constructors and read on each share call.
     */
    private UMImage thumbImage;
    private String url;
    private String title;
    private String description;
    private Activity activity;

    public ShareHelper(Activity activity, String url, String title, String description) {
        this.activity = activity;
        this.url = url;
        this.title = title;
        this.description = description;
    }

    /**
     * thumbImage serves as the web thumbnail when url is set, and as the shared media itself when
     * url is empty.
     */
    public ShareHelper(Activity activity, UMImage thumbImage, String url, String title, String description) {
        this.activity = activity;
        this.thumbImage = thumbImage;
        this.url = url;
        this.title = title;
        this.description = description;
    }

    /**
     * No url or title is set here, so share shares only the image, or nothing if thumbImage is
     * null.
     */
    public ShareHelper(Activity activity, UMImage thumbImage) {
        this.activity = activity;
        this.thumbImage = thumbImage;
    }

    /**
     * Shown when the language contains zh; the click switch has a case for each entry.
     */
    private SHARE_MEDIA[] domesticPlatforms = {
            SHARE_MEDIA.WEIXIN,
            SHARE_MEDIA.WEIXIN_CIRCLE,
            SHARE_MEDIA.WEIXIN_FAVORITE,
            SHARE_MEDIA.QQ,
            SHARE_MEDIA.QZONE,
            SHARE_MEDIA.SINA,
    };
    /**
     * Shown for any other language; LINE is special-cased in the click switch.
     */
    private SHARE_MEDIA[] foreignPlatforms = {
            SHARE_MEDIA.FACEBOOK,
            SHARE_MEDIA.LINE,
            SHARE_MEDIA.FACEBOOK_MESSAGER,
            SHARE_MEDIA.TWITTER,
    };

    public void share() {
        UMWeb shareWeb = null;
        // A web card is built only for a non-empty url; otherwise only an image, if any, can be
        // shared.
        if (!TextUtils.isEmpty(url)) {
            shareWeb = new UMWeb(url);
            if (!TextUtils.isEmpty(title)) {
                shareWeb.setTitle(title);
            }
            if (!TextUtils.isEmpty(title)) {
                shareWeb.setDescription(description);
            }
            if (!TextUtils.isEmpty(title)) {
                shareWeb.setThumb(thumbImage);
            }
        }
        final ShareAction shareAction = new ShareAction(activity);
        // A substring test, so any language string containing zh selects the domestic list.
        if (LocaleUtil.getLanguage(activity).contains("zh")) {
            shareAction.setDisplayList(domesticPlatforms);
        } else {
            shareAction.setDisplayList(foreignPlatforms);
        }
        // A link takes precedence over a bare image, and with neither, no media is attached.
        if (shareWeb != null) {
            shareAction.withMedia(shareWeb);
        } else if (thumbImage != null) {
            shareAction.withMedia(thumbImage);
        }
        // Title and cancel texts come from string resources, so they follow the app language like
        // the platform list.
        ShareBoardConfig config = new ShareBoardConfig();
        config.setTitleText(activity.getString(R.string.selectplat));
        config.setCancelButtonText(activity.getString(R.string.cancleshare));
        config.setTitleVisibility(true);
        // Every case reuses the same ShareAction, so the media attached above goes along with the
        // title text.
        shareAction.setShareboardclickCallback(new ShareBoardlistener() {
            @Override
            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                switch (share_media) {
                    case LINE:
                        // With a link set, LINE is declined with a tip and the board closes;
                        // without one, the image and title are shared.
                        if (!TextUtils.isEmpty(url)) {
                            UIHelper.showMessage(activity.getString(R.string.line_tip));
                            shareAction.close();
                        } else {
                            shareAction.setPlatform(SHARE_MEDIA.LINE).withText(title).setCallback(shareListener).share();
                        }
                        break;
                    case WEIXIN:
                        shareAction.setPlatform(SHARE_MEDIA.WEIXIN).withText(title).setCallback(shareListener).share();
                        break;
                    case WEIXIN_CIRCLE:
                        shareAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withText(title).setCallback(shareListener).share();
                        break;
                    case WEIXIN_FAVORITE:
                        shareAction.setPlatform(SHARE_MEDIA.WEIXIN_FAVORITE).withText(title).setCallback(shareListener).share();
                        break;
                    case QQ:
                        shareAction.setPlatform(SHARE_MEDIA.QQ).withText(title).setCallback(shareListener).share();
                        break;
                    case QZONE:
                        shareAction.setPlatform(SHARE_MEDIA.QZONE).withText(title).setCallback(shareListener).share();
                        break;
                    case SINA:
                        shareAction.setPlatform(SHARE_MEDIA.SINA).withText(title).setCallback(shareListener).share();
                        break;
                    case FACEBOOK_MESSAGER:
                        shareAction.setPlatform(SHARE_MEDIA.FACEBOOK_MESSAGER).withText(title).setCallback(shareListener).share();
                        break;
                    case FACEBOOK:
                        shareAction.setPlatform(SHARE_MEDIA.FACEBOOK).withText(title).setCallback(shareListener).share();
                        break;
                    case TWITTER:
                        shareAction.setPlatform(SHARE_MEDIA.TWITTER).withText(title).setCallback(shareListener).share();
                        break;

                }
            }
        }).setCallback(shareListener).open(config);
    }


    /**
     * Field initializers run before constructor bodies, so this listener exists before share can
     * be called; it only logs and shows nothing to the user.
     */
    UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            Log.e("shareManager", "分享kaishi啦");
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.e("shareManager", platform + "分享成功啦");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Log.e("shareManager", platform + "分享出错啦 " + t.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Log.e("shareManager", platform + "分享取消啦");
        }
    };


}
