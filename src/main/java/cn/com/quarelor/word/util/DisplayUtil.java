/*
 * Static helpers with no state of their own: pixel conversions from the display metrics, date text
 * in fixed patterns, bitmap scaling, saving and tinting, decode sample sizes, and string
 * preferences in one private file. Metrics and preferences are reached through MyApplication's
 * static accessors rather than a passed Context.
 */
package cn.com.quarelor.word.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.Base64;
import android.util.DisplayMetrics;

import cn.com.quarelor.word.activity.MyApplication;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 屏幕尺寸换算、日期、图片和偏好设置的工具
 */
public class DisplayUtil {

    /** 所有端共用的页面宽度 */
    private static final float WEB_WIDTH = 1024f;
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String PREFS = "word_prefs";

    private static DisplayMetrics metrics() {
        return MyApplication.getAppResource().getDisplayMetrics();
    }

    public static int convertDIP2PX(float dip) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dip at density 1.5 gives
        // 4.5 + 0.5 = 5.
        return (int) (dip * metrics().density + 0.5f);
    }

    public static float sp2px(float sp) {
        return sp * metrics().scaledDensity;
    }

    /** 本地坐标换算到 1024 宽的页面坐标的比例 */
    public static float getScaleXLocalToWeb() {
        PointF page = MyApplication.getPointF();
        // Uses the page width held by MyApplication when it is set and positive, and otherwise the
        // screen width. A 512 px page gives 1024 / 512 = 2.
        float width = page != null && page.x > 0 ? page.x : metrics().widthPixels;
        return WEB_WIDTH / width;
    }

    public static String getCurrentDate() {
        return new SimpleDateFormat(DATE_FORMAT, Locale.CHINA).format(new Date());
    }

    public static String getCommentCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    /** 日期文字换成毫秒数 */
    public static long formatDateString(String date) {
        try {
            // Text that does not match the pattern yields the current time instead of an error.
            return new SimpleDateFormat(DATE_FORMAT, Locale.CHINA).parse(date).getTime();
        } catch (ParseException e) {
            return System.currentTimeMillis();
        }
    }

    public static BitmapFactory.Options getBitmapOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses half the memory per pixel of ARGB_8888 but has no alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return options;
    }

    /** 按比例缩放并存成 JPG；返回新图，不缩放时返回 null */
    public static Bitmap creatImageFileByBitmap(Bitmap bitmap, float sx, float sy, String path) {
        Bitmap scaled = null;
        // At exactly 1:1 the input itself is saved and null is returned, so a null result means no
        // new bitmap was made.
        if (sx != 1 || sy != 1) {
            // Each side is at least 1 px because createScaledBitmap rejects zero sizes. A factor
            // of 0.5 on a 101 px side gives 50.
            scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * sx)),
                    Math.max(1, (int) (bitmap.getHeight() * sy)), true);
        }
        save(scaled != null ? scaled : bitmap, path);
        return scaled;
    }

    public static void createFileByBitmap(Bitmap bitmap, float width, float height, String path) {
        if (bitmap != null) {
            // The scaled copy is saved and then dropped; a null bitmap writes nothing.
            save(Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) width), Math.max(1, (int) height), true), path);
        }
    }

    private static void save(Bitmap bitmap, String path) {
        try {
            FileOutputStream out = new FileOutputStream(path);
            try {
                // Always JPEG at quality 90, whatever the path's extension. A write error is
                // logged, not thrown.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            LogUtil.e("DisplayUtil", e.toString());
        }
    }

    /** 带横格线的白色背景 */
    public static Bitmap getLineBitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.LTGRAY);
        // Lines sit a tenth of the height apart. Height 500 gives a step of 50 and nine lines from
        // 50 to 450. Under 10 px tall the step is 1.
        int step = Math.max(1, height / 10);
        for (int y = step; y < height; y += step) {
            canvas.drawLine(0, y, width, y, paint);
        }
        return bitmap;
    }

    public static String getPrefs(String key) {
        return prefs().getString(key, "");
    }

    public static void putPrefs(String key, String value) {
        // commit writes synchronously before returning.
        prefs().edit().putString(key, value).commit();
    }

    private static SharedPreferences prefs() {
        return MyApplication.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** 印章尺寸(厘米)按 dpi 换成像素 */
    public static float stampCm2Px(int cm, int dpi) {
        // There are 2.54 cm per inch, so 4 cm at 300 dpi gives 4 / 2.54 * 300 ≈ 472.4 px.
        return (float) (cm / 2.54 * dpi);
    }

    /** Base64 图片数据解码并着色 */
    public static Bitmap base64ToBitmap(String data, int tintColor) {
        byte[] bytes = Base64.decode(data, Base64.DEFAULT);
        Bitmap source = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // Data that does not decode as an image yields a 1x1 blank bitmap rather than null.
        if (source == null) {
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        Bitmap tinted = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        // SRC_IN keeps the source's alpha shape and fills it with the tint color, turning the
        // image into a one-color silhouette.
        paint.setColorFilter(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN));
        new Canvas(tinted).drawBitmap(source, 0, 0, paint);
        return tinted;
    }

    /** 解码时的缩小倍数：短边不小于 minSide，像素数不超过 maxPixels(-1 为不限) */
    public static int computeSampleSize(BitmapFactory.Options options, int minSide, int maxPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        // lower is the smallest factor that keeps the pixel count within maxPixels. upper is the
        // largest factor that keeps both sides at least minSide.
        int lower = maxPixels == -1 ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxPixels));
        int upper = minSide == -1 ? 128 : (int) Math.min(Math.floor(w / minSide), Math.floor(h / minSide));
        // When the two limits conflict, the pixel limit wins. For example, 4000x3000 with
        // maxPixels 1,000,000 and no minSide gives lower = ceil(3.46) = 4, and 4 is returned.
        int size = upper < lower ? lower : (minSide == -1 && maxPixels == -1 ? 1 : (minSide == -1 ? lower : upper));
        int sample = 1;
        // Rounds up to a power of two, so a size of 3 becomes 4.
        while (sample < size) {
            sample <<= 1;
        }
        return sample;
    }

    public static int getMaxNumOfPixels(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Full screen area in pixels, usable as maxPixels above.
        return dm.widthPixels * dm.heightPixels;
    }
}
