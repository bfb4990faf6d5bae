/*
 * Static holder for state the screens share: location text, the current loan demand, and three
 * lists of open screens that can be finished as a group. Alongside it sit unrelated helpers for
 * screen size, input checks, pictures and local storage. Picture loading runs on background
 * threads. Those threads either write files that other code reads back, or post the bitmap to a
 * Handler. The screen lists are only consistent if every screen that is added is also passed to
 * removeActivity when it goes.
 */
package com.elralio.yidongjinrong.common.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elralio.yidongjinrong.net.ApiType;
import com.elralio.yidongjinrong.net.bean.FindAreaNameResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Shared state of the screens (location, current loan demand, open screens) and small helpers.
 */
public class AppUtils {

    public static float latitude;
    public static float longitude;
    public static String province = "";
    public static String city = "";
    public static String district = "";
    /** "province\tcity\tdistrict" of the located address. */
    public static String addressDetail = "";
    public static String addressDetailTostreet = "";
    public static String locationAddressDetail = "";
    public static String locationaddressDetailTostreet = "";
    /** Address chosen by hand in the location screens. */
    public static String sd_addressDetail = "";
    public static String sd_city = "";
    public static String currentLoanDemandId;
    public static String currentLoanDemandName;
    public static String anonymous_name;

    /**
     * Every screen registered with addActivity; finishActivity closes them all.
     */
    private static final List<Activity> activities = new ArrayList<Activity>();
    /**
     * Screens added by addActivity2, closed together by finishActivity2.
     */
    private static final List<Activity> demandChainActivities = new ArrayList<Activity>();
    /**
     * Screens added by addActivity3, closed together by finishActivity3.
     */
    private static final List<Activity> mineChainActivities = new ArrayList<Activity>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * Removes the screen from all three lists, so a screen registered in a chain as well as the
     * main list leaves no reference behind.
     */
    public static void removeActivity(Activity activity) {
        activities.remove(activity);
        demandChainActivities.remove(activity);
        mineChainActivities.remove(activity);
    }

    /** Closes every open screen. */
    public static void finishActivity() {
        finishAll(activities);
    }

    /** Location-picker and demand-creation chain. */
    public static void addActivity2(Activity activity) {
        demandChainActivities.add(activity);
    }

    public static void finishActivity2() {
        finishAll(demandChainActivities);
    }

    /** "Mine" chain. */
    public static void addActivity3(Activity activity) {
        mineChainActivities.add(activity);
    }

    public static void finishActivity3() {
        finishAll(mineChainActivities);
    }

    /**
     * Walks a copy, so the list can change (for example through removeActivity) while screens are
     * being finished without breaking the loop.
     */
    private static void finishAll(List<Activity> list) {
        for (Activity a : new ArrayList<Activity>(list)) {
            // A screen already finishing is skipped rather than finished twice.
            if (!a.isFinishing()) {
                a.finish();
            }
        }
        // The list is emptied even for screens that were skipped, so a later call starts fresh.
        list.clear();
    }

    /**
     * A fresh DisplayMetrics is filled from the default display on each call; nothing is cached.
     */
    private static DisplayMetrics metrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    public static int getDeviceWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getDeviceHeight(Context context) {
        return metrics(context).heightPixels;
    }

    /**
     * The converted value is truncated, not rounded: 3 dp at density 2.75 is 8.25 and gives 8 px.
     */
    public static int DPtoPX(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /** An id made once per install and kept, so the device stays the same user across starts. */
    public static String getDeviceUuid(Context context) {
        // Read through the application context, so any context yields the same stored value.
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences("device", Context.MODE_PRIVATE);
        String uuid = sp.getString("uuid", null);
        if (uuid == null) {
            // A random UUID with its dashes removed, which leaves 32 hex digits.
            uuid = UUID.randomUUID().toString().replace("-", "");
            // commit writes synchronously, so a call straight after already finds the stored id.
            sp.edit().putString("uuid", uuid).commit();
        }
        return uuid;
    }

    public static boolean isMobileNum(String mobile) {
        // Exactly 11 digits, the first 1 and the second 3 to 9: "13812345678" passes, while
        // "12345678901" and a number with spaces fail.
        return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
    }

    public static boolean phoneLength(String phone) {
        // Checks the length only, so any 11 characters, digits or not, pass.
        return phone != null && phone.length() == 11;
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The picture in that file, or null when there is none. */
    public static Bitmap getDiskBitmap(String path) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        // decodeFile can still return null when the file exists but is not a picture.
        return BitmapFactory.decodeFile(path);
    }

    public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
        if (bitmap == null) {
            return null;
        }
        // ARGB_8888 output keeps an alpha channel, so the cut-off corners stay transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        // The rounded rectangle acts as a mask, with corner radius pixels on both axes.
        canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
        // SRC_IN keeps source pixels only where the mask was drawn, so the picture shows inside
        // the rounded shape and nothing outside it.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    public static void saveBitmapToFile(Bitmap bitmap, String path) throws IOException {
        File file = new File(path);
        if (file.getParentFile() != null) {
            // Missing folders are created first; the FileOutputStream then creates or truncates
            // the file itself.
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            // Always written as JPEG at quality 100, whatever the file name says.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } finally {
            // Closed in finally, so the file handle is released even when compress throws.
            out.close();
        }
    }

    private static Bitmap download(String url) throws IOException {
        // An address not starting with "http" is treated as relative to ApiType.url.
        if (!url.startsWith("http")) {
            url = ApiType.url + url;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url.replace("\\", "/")).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        // getInputStream throws IOException for HTTP error replies, which the callers catch.
        InputStream in = conn.getInputStream();
        try {
            // decodeStream returns null when the body is not a picture.
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
            conn.disconnect();
        }
    }

    /**
     * Downloads the picture in the background and saves it under its last path segment, in
     * AVATAR_PATH (type 0) or the image cache (type 1), where the callers read it back; when the
     * address gives no picture, saves defaultResId there as defaultPic.jpg.
     */
    public static void saveBitmap(final Context context, final String url, final int defaultResId, final int type)
            throws IOException {
        new Thread() {
            @Override
            public void run() {
                try {
                    Bitmap bitmap = null;
                    try {
                        // An empty address skips the network and goes straight to the default
                        // picture.
                        bitmap = TextUtils.isEmpty(url) ? null : download(url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Type 1 selects the image cache; any other type goes to AVATAR_PATH.
                    String dir = type == 1 ? StaticField.SDCARD_PATH_CAN_CLEAR + "/imageCache"
                            : StaticField.AVATAR_PATH;
                    if (bitmap != null) {
                        // The file name is what follows the last "/": ".../a/b.png" gives "b.png",
                        // and an address with no slash is used whole.
                        saveBitmapToFile(bitmap, dir + "/" + url.substring(url.lastIndexOf("/") + 1));
                    } else {
                        saveBitmapToFile(BitmapFactory.decodeResource(context.getResources(), defaultResId),
                                dir + "/defaultPic.jpg");
                    }
                } catch (Exception e) {
                    // Write failures are only printed, so the caller has no signal that the file
                    // is missing.
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /** Downloads the picture in the background and sends it to handler as what, under "bitmap". */
    public static void getBitmap(Context context, final Handler handler, final String url, final int what,
                                 int defaultResId) throws IOException {
        new Thread() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    // A failed download leaves bitmap null, and the message is still sent.
                    bitmap = download(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The message goes to handler's own looper, so the receiver runs there and must
                // allow a null "bitmap".
                Message msg = handler.obtainMessage(what);
                Bundle data = new Bundle();
                data.putParcelable("bitmap", bitmap);
                msg.setData(data);
                handler.sendMessage(msg);
            }
        }.start();
    }

    public static void loaderAvater(String path, ImageView iv) {
        Bitmap bitmap = getDiskBitmap(path);
        if (bitmap != null) {
            iv.setImageBitmap(toRoundCorner(bitmap, 350));
        }
    }

    /** "N个月": under 12 months as given, else whole years ("36个月" gives "3年"). */
    public static String getYearAndMonth(String label) {
        if (label == null) {
            return "";
        }
        try {
            // The text before "个月" is parsed: "6个月" gives 6 and is returned as given, while "36个月"
            // gives "3年".
            int loan = Integer.parseInt(label.split("个月")[0].trim());
            // Whole years only: "18个月" gives 1 and becomes "1年", because the remainder is dropped.
            return loan < 12 ? label : (loan / 12) + "年";
        } catch (NumberFormatException e) {
            // Text without a leading number, or "" after the split, comes back unchanged.
            return label;
        }
    }

    /** Sets the term as getYearAndMonth gives it, with its number in color. */
    public static void getYearOrMonth(TextView tv, String label, int color) {
        String text = getYearAndMonth(label);
        int end = 0;
        // Counts the leading digits: "3年" colours "3", "12个月" would colour "12", and text starting
        // with a non-digit gets no colour.
        while (end < text.length() && Character.isDigit(text.charAt(end))) {
            end++;
        }
        SpannableString span = new SpannableString(text);
        if (end > 0) {
            span.setSpan(new ForegroundColorSpan(color), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tv.setText(span);
    }

    /** Registers an in-app receiver; RECEIVER_NOT_EXPORTED exists from API 33 only. */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            // Keeps the receiver from getting broadcasts sent by other apps.
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /** Forgets the logged-in user on this device. */
    public static void logout(Context context) {
        LocalDbApi.update("isLogin", false);
        // Keys are set to empty text, not removed, so getString returns "" for them instead of the
        // caller's default.
        String[] keys = {"userid", "name", "sex", "phone", "photo", "cookie", "avatar"};
        for (String key : keys) {
            LocalDbApi.update(key, "");
        }
    }

    public static void saveAreaData(Context context, List<FindAreaNameResult.AreaInfo> rows) {
        // The rows are stored as one JSON string under "areas"; commit writes synchronously.
        context.getSharedPreferences("area", Context.MODE_PRIVATE).edit()
                .putString("areas", JSON.toJSONString(rows)).commit();
    }
}
