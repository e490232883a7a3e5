/*
 * Stand-in for the UMeng share/sign-in SDK (com.umeng.socialize, not on Maven Central), which
 * replaces the QQ/WeChat/Weibo/Facebook/Twitter apps and their servers.
 */
/*
 * open(config) shows the share board (the display list) in a dialog and reports the choice;
 * share() hands the text/link/image to the system share sheet and reports onStart then onResult.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private SHARE_MEDIA[] displayList = SHARE_MEDIA.values();
    private String text;
    private UMWeb web;
    private UMImage image;
    private UMShareListener callback;
    private ShareBoardlistener boardListener;
    private AlertDialog board;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        this.displayList = platforms;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        this.boardListener = listener;
        return this;
    }

    public void open(ShareBoardConfig config) {
        String[] names = new String[displayList.length];
        for (int i = 0; i < displayList.length; i++) {
            names[i] = displayList[i].name();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SHARE_MEDIA chosen = displayList[which];
                        if (boardListener != null) {
                            boardListener.onclick(new SnsPlatform(chosen), chosen);
                        } else {
                            setPlatform(chosen).share();
                        }
                    }
                });
        if (config != null) {
            if (config.titleVisible) {
                builder.setTitle(config.titleText);
            }
            builder.setNegativeButton(config.cancelButtonText, null);
        }
        board = builder.show();
    }

    /** Closes the share board. */
    public void close() {
        if (board != null && board.isShowing()) {
            board.dismiss();
        }
    }

    public void share() {
        if (callback != null) {
            callback.onStart(platform);
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        StringBuilder body = new StringBuilder();
        if (web != null) {
            if (web.title != null) {
                body.append(web.title).append('\n');
            }
            if (web.description != null) {
                body.append(web.description).append('\n');
            }
            body.append(web.url);
        } else if (text != null) {
            body.append(text);
        }
        // Only an image built from a file is attached: one given as a bitmap, a drawable resource
        // or a URL, and the web page's thumb, are left out, whereas the UMeng SDK shares those
        // too.
        if (image != null && image.file != null) {
            send.setType("image/*");
            send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image.file));
        } else {
            send.setType("text/plain");
        }
        send.putExtra(Intent.EXTRA_TEXT, body.toString());
        activity.startActivity(Intent.createChooser(send, platform == null ? null : platform.name()));
        // onResult fires as soon as the chooser is started, whether or not the user picks a
        // target, and onError and onCancel are never called, unlike the UMeng SDK, which reports
        // how the share ended.
        if (callback != null) {
            callback.onResult(platform);
        }
    }
}
