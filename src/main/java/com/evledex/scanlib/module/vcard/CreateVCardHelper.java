/*
 * Turns a laid-out vCard view into a bitmap and shares it. shareVCardImage draws the view and
 * offers the bitmap first to the BitmapInterceptor registered with ScanLibManager. Only when no
 * interceptor is set, or it returns false, does it fall back to shareBitmapBySystem. That method
 * saves a PNG into the external cache and opens the system share chooser through a FileProvider
 * content URI. The helper keeps the activity it was built with and uses it for files, strings and
 * starting activities.
 */
package com.evledex.scanlib.module.vcard;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.evledex.scanlib.R;
import com.evledex.scanlib.callback.vcard.BitmapInterceptor;
import com.evledex.scanlib.manager.ScanLibManager;
import com.evledex.scanlib.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * @name View绘制生成Bitmap工具类
 */
public class CreateVCardHelper {

    private CreateVCardActivity activity;

    public CreateVCardHelper(CreateVCardActivity activity) {
        this.activity = activity;
    }

    /**
     * Writes the bitmap as <external cache>/RichScan/imageCache/<current millis>.png. The file is
     * returned whether or not the write succeeded; a failed write leaves no file, so callers must
     * check exists().
     */
    private File saveBitmapToFile(Bitmap bitmap) {
        LogUtil.d("CreateVCardHelper", "saveBitmapToFile is called");
        // 判断父目录
        String parentPath = activity.getExternalCacheDir() + File.separator + "RichScan/imageCache";
        File parentDir = new File(parentPath);
        // 创建父级目录
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }

        // 判断文件目录
        String fileName = System.currentTimeMillis() + ".png";
        // Names come from the clock, so two saves in the same millisecond share a name and the
        // later one replaces the earlier file.
        File file = new File(parentDir, fileName);

        // 判断是否存在，存在则删除
        if (file.exists()) {
            file.delete();
        }

        // The stream is closed however the write ends.
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)) {
                throw new IOException("bitmap not written");
            }
            outputStream.flush();
        } catch (Exception e) {
            LogUtil.e(e);
            // 写入失败：删除残缺文件，调用方见其不存在便不分享
            file.delete();
        } finally {
            // The bitmap is recycled even when the write fails, so after shareBitmapBySystem
            // returns it can no longer be drawn or saved.
            bitmap.recycle();
        }

        // 判断创建状态
        if (file.exists()) {
            LogUtil.d("CreateVCardHelper", "save bitmap to file is success,\n fileName:" + fileName +
                    ",size: " + file.length() / 1024 + "kb");
        } else {
            LogUtil.d("CreateVCardHelper", "saveBitmapToFile is failed");
        }

        return file;
    }

    /**
     * 使用系统功能分享图片
     *
     * @param bitmap <p>1，保存Bitmap到本地。<p/>
     *               <p>2，获取Uri。<p/>
     *               <p>3，设置分享Intent。<p/>
     *               <p>4，分享。<p/>
     */
    public void shareBitmapBySystem(Bitmap bitmap) {
        LogUtil.d("CreateVCardHelper", "dealSystemShare is called");
        // 保存为文件
        File file = saveBitmapToFile(bitmap);
        // A failed save leaves no file, so nothing is shared. The authority is the package name
        // plus ".scanlib.fileprovider", and getUriForFile throws IllegalArgumentException unless a
        // provider with that authority covers the cache path used above.
        if (null != file && file.exists() && file.isFile()) {
            // file:// 的 Uri 交给其他应用会抛 FileUriExposedException（Android 7.0 起），经 FileProvider 分享
            Uri fileUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".scanlib.fileprovider", file);

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            shareIntent.setType("image/*");
            // Without this read grant, the receiving app could not open the content URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            try {
                // The chooser lists apps that accept an image; when no app can take the share, the
                // ActivityNotFoundException is only logged.
                activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.sc_share_vcard_title)));
            } catch (ActivityNotFoundException e) {
                LogUtil.d("CreateVCardHelper", e.getMessage());
            }
        }
    }

    /**
     * 分享vcard图片到app
     * 支持自行处理分享图片
     *
     * @param view vcard容器View
     */
    public void shareVCardImage(View view) {
        LogUtil.d("CreateVCardHelper", "onShare is called");
        // 解析View为Bitmap
        if (null != view) {
            LogUtil.d("CreateVCardHelper", "starting generate vcard image bitmap");
            final Bitmap bitmap = createBitmapFromView(view);
            if (null != bitmap) {
                LogUtil.d("CreateVCardHelper", "generate vcard image bitmap is success");
                // 调用拦截器
                BitmapInterceptor interceptor = ScanLibManager.getInstance().getBitmapInterceptor();
                //  判断回调和数据
                boolean isAppDealShare = null != interceptor && interceptor.intercept(activity, bitmap);
                // The null check runs first, so with no interceptor registered the system share is
                // used. A true return means the app handled the bitmap itself, and the system
                // share is skipped.
                if (isAppDealShare) {
                    // 处理了
                    LogUtil.d("CreateVCardHelper", "app is deal share menu click event");
                } else {
                    // App未处理，使用系统分享
                    shareBitmapBySystem(bitmap);
                }
            } else {
                LogUtil.d("CreateVCardHelper", "generate vcard image bitmap is failed");
            }
        }
    }

    /***
     * 绘制图片。
     *
     */
    public Bitmap createBitmapFromView(View view) {
        // 生成bitmap
        Bitmap originBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // The bitmap's size came from the view's last layout, and a zero width or height would
        // have made createBitmap throw IllegalArgumentException, so the view must be laid out
        // before this is called.
        Canvas canvas = new Canvas(originBitmap);
        // Draws the view and its children in their current state onto the bitmap.
        view.draw(canvas);
        return originBitmap;
    }

}
