package com.brarovia.love99.Utils;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.brarovia.love99.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Random;

/**
 * Small static helpers shared by the screens.
 */
public class Helper {

    // First day of the next sign in each month (January..December).
    private static final int[] SIGN_START = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
    private static final String[] SIGNS = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
            "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    // Chinese mobile numbers: 11 digits starting with 1.
    public static boolean isValidPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    // The decimal digit of number at index, counted from the right (0 = last digit).
    public static int getDigit(int number, int index) {
        for (int i = 0; i < index; i++)
            number /= 10;
        return number % 10;
    }

    // Star sign of a date "y-m-d"; text that is not such a date comes back unchanged.
    public static String getConstellation(String date) {
        if (date == null || !date.matches("\\d+-\\d+-\\d+"))
            return date;
        String[] p = date.split("-");
        int month = Integer.parseInt(p[1]);
        return SIGNS[Integer.parseInt(p[2]) < SIGN_START[month - 1] ? month - 1 : month];
    }

    // One of the greeting texts, at random.
    public static String getGreetText(Context context) {
        String[] texts = context.getResources().getStringArray(R.array.greet_texts);
        return texts[new Random().nextInt(texts.length)];
    }

    // Sets the opacity of the activity window (1f = opaque), used to dim it behind a popup.
    public static void lightOff(float alpha, Context context) {
        Activity activity = (Activity) context;
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    public static void hideInput(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    // Blocking download of url into localPath; true when it was written.
    public static boolean downloadFile(String url, String localPath) {
        try {
            File file = new File(localPath);
            file.getParentFile().mkdirs();
            InputStream in = new URL(url).openStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; )
                out.write(buf, 0, n);
            out.close();
            in.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // Great-circle distance in km between two points given in degrees.
    public static double Distance(double lon1, double lat1, double lon2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    public static String distanceToString(double distance) {
        return new DecimalFormat("0.0").format(distance);
    }
}
