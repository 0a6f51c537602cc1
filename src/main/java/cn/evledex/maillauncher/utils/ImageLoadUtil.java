/*
 * Builds a new Universal Image Loader DisplayImageOptions on every call. The launcher icon shows
 * while loading, for an empty URI and on failure. Images are cached in memory and on disk, follow
 * EXIF orientation, decode as RGB_565 and are stretched exactly to the target size.
 */
package cn.evledex.maillauncher.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import mail139.launcher.R;

public class ImageLoadUtil {
	// 加载网络图片的通用Option设置
		public static DisplayImageOptions getImageOptions() {
			return new DisplayImageOptions.Builder()
					// 图片正在加载中显示的图片
					.showImageOnLoading(R.drawable.ic_launcher)
					// 图片为空显示的图片
					.showImageForEmptyUri(R.drawable.ic_launcher)
					// 图片加载失败显示的图片
					.showImageOnFail(R.drawable.ic_launcher)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(true)
					// 图片的缩放方式
					.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
					// 图像解码配置
					.bitmapConfig(Bitmap.Config.RGB_565)
					.resetViewBeforeLoading(true)
					// 创建配置过的DisplayImageOptions对象
					.build();
		}
}
