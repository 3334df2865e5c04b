/*
 * Bitmap helpers that shrink large images by one scale factor, measure and lower JPEG size, and
 * show a bitmap enlarged in a popup. zoomImg and compressImage return either a new or the same
 * Bitmap, driven by the caller's target width and by IMAGE_MAX_SIZE.
 */
package com.renvelor.brc.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.vallevel.life.R;
import com.threelib.photoview.PhotoView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class ImageUtils {
    /**
     * 204800 bytes (200 KB), the JPEG size that compressImage tries to get under.
     */
    public static final int IMAGE_MAX_SIZE = 200*1024;     // 限制最大允许的图片大小

    /**
     * 等比缩放图片
     *
     * @param bm
     * @return
     */
    public static Bitmap zoomImg(Bitmap bm, int newWidth) {
        // 获得图片的宽高
        int width = bm.getWidth();
        int height = bm.getHeight();

        // 设置想要的大小
        if (width > 1024 && height > 1024) {
            float scale = 1;
            // The longer side is scaled down to newWidth: 2000x1500 with newWidth 800 gives scale
            // 0.4 and an 800x600 result. A square image takes the else branch and keeps scale 1,
            // yet is still copied by createBitmap below.
            if (width > height && width > newWidth) {
                scale = (float) newWidth / width;
            } else if (width < height && height > newWidth) {
                scale = (float) newWidth / height;
            } else {
                scale = 1;
            }
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            Bitmap bmNew = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);

            return bmNew;
        } else {
            return bm;
        }
    }

    /***
     * 获取图片大小
     *
     * @param image
     * @return
     */
    @SuppressLint("NewApi")
    public static long getByteCount(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // Returns the length of a quality-100 JPEG encoding, not the bitmap's in-memory size.
        long totalPhysicalMemory = baos.toByteArray().length;
        return totalPhysicalMemory;
    }

    /***
     * 图片质量压缩
     *
     * @param image
     * @return
     */
    public static Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        int options = 100;
        // Each pass re-encodes the original bitmap at a lower quality: 100, 90 and so on down to
        // 0. After that pass options is -10, so the loop stops even if the data is still above the
        // limit.
        while (baos.toByteArray().length > IMAGE_MAX_SIZE && options >= 0) { // 循环判断如果压缩后图片是否大于200kb,大于继续压缩
            baos.reset();// 重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
            options -= 10; // 每次都减少10
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
        // The result is decoded from the JPEG bytes, so it is a new bitmap that carries the
        // compression loss.
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
        return bitmap;
    }


    /**
     * 获取大头像
     *
     * @param context
     * @param bitmap
     */
    public static void getBigPhoto(Context context, Bitmap bitmap) {
        // A null bitmap shows nothing.
        if (bitmap != null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.show_image_window, null);
            // context is cast to Activity, so it must be one. The popup is full width and three
            // quarters of AppUtils.getHeight tall, and the true argument makes it focusable.
            PopupWindow mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, (int) (AppUtils.getHeight((Activity) context) * 0.75),
                    true);
            // A transparent background drawable, which PopupWindow needs so that outside touches
            // close it.
            ColorDrawable colorDrawable = new ColorDrawable(0);
            mPopupWindow.setBackgroundDrawable(colorDrawable);
            mPopupWindow.setTouchable(true);
            mPopupWindow.setOutsideTouchable(true);
            PhotoView photo = (PhotoView) popupView.findViewById(R.id.item_image);
            photo.setImageBitmap(bitmap);
            mPopupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
        }
    }
}
