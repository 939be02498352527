/*
 * Shares one link given at construction. The constructor creates and registers the WeChat API
 * object, and the two share methods call share with a chat or timeline scene. copy puts the URL on
 * the clipboard, labelled with the title, and shows a toast.
 */
package com.example.administrator.feituapp.wxapi;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.example.administrator.feituapp.utils.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 把一个网页链接分享给微信好友、朋友圈，或复制到剪贴板。
 */
public class WechatShareUtils {
    /**
     * 微信开放平台给本应用的AppID（需换成开放平台登记的值）
     */
    public static final String APP_ID = "wx0000000000000000";
    /**
     * 缩略图边长，微信要求缩略图小于32K
     */
    private static final int THUMB_SIZE = 100;
    private Context context;
    private String url;
    private String title;
    private String description;
    private Bitmap bitmap;
    private IWXAPI api;

    public WechatShareUtils(Context context, String url, String title, String description, Bitmap bitmap) {
        this.context = context;
        this.url = url;
        this.title = title;
        this.description = description;
        this.bitmap = bitmap;
        api = WXAPIFactory.createWXAPI(context, APP_ID, true);
        api.registerApp(APP_ID);
    }

    /**
     * 分享给微信好友
     */
    public boolean wchatShareToFriends() {
        return share(SendMessageToWX.Req.WXSceneSession);
    }

    /**
     * 分享到朋友圈
     */
    public boolean wechatShareToPengYouQuan() {
        return share(SendMessageToWX.Req.WXSceneTimeline);
    }

    /**
     * 复制链接
     */
    public void copy() {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(title, url));
        ToastUtils.toastMessage(context, "链接已复制");
    }

    private boolean share(int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        if (bitmap != null) {
            // The thumbnail is forced to 100 by 100, so a 400x200 bitmap is squeezed to a square,
            // not cropped.
            Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
            msg.setThumbImage(thumb);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A prefix plus the current time in ms gives each request its own transaction string.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        // The SDK's boolean result is returned as is; this class reports no other outcome.
        return api.sendReq(req);
    }
}
