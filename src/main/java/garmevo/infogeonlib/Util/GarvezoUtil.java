/*
 * Every method is static, and the only fields are the two directory-name constants, so calls can
 * come in any order and each one reads what it needs from the Context, preferences, clock or
 * database when it runs. The time helpers share getTodayAt and getDayStart, which zero everything
 * below the hour or day on a default-zone Calendar and divide by 1000, so their results are whole
 * unix seconds in local time. checkUserPassedModule is the only method that writes to the
 * database: it reads module and content rows through GarvezoDatabaseHandler, may insert a pending
 * JSON row and then starts the ConnectionPushDataToSever service.
 */
package garmevo.infogeonlib.Util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import garmevo.infogeonlib.Activity.ConnectionPushDataToSever;
import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.POJO.ModuleDocumentsDataBean;
import garmevo.infogeonlib.POJO.ModulesDataBean;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.UUID;

/**
 * Static helpers shared by the screens: session values from the "garvezo" preferences,
 * connectivity, messages, unix-second time and date formatting, images and the module pass check.
 */
public class GarvezoUtil {

    public static final String IMAGE_DIRECTORY_NAME = "Garmevo/Images";
    public static final String VOICE_DIRECTORY_NAME = "Garmevo/Voice";

    /**
     * Builds a new map on each call with exactly the keys "Cookie" and "token"; a value that was
     * never stored comes back as an empty string rather than null, so callers cannot tell missing
     * from empty.
     */
    public static HashMap<String, String> getCookieToken(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("garvezo", Context.MODE_PRIVATE);
        HashMap<String, String> cookieToken = new HashMap<>();
        cookieToken.put("Cookie", sharedPreferences.getString("Cookie", ""));
        cookieToken.put("token", sharedPreferences.getString("token", ""));
        return cookieToken;
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when no network is active, and the check then treats the device as offline;
        // reading it needs the ACCESS_NETWORK_STATE permission.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showCustomToast(Context context, String message, String title) {
        showTitledToast(context, message, title, Toast.LENGTH_SHORT);
    }

    public static void showCustomLongToast(Context context, String message, String title) {
        showTitledToast(context, message, title, Toast.LENGTH_LONG);
    }

    /**
     * Shared by the short and long variants, which differ only in the duration they pass here.
     */
    private static void showTitledToast(Context context, String message, String title, int duration) {
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp at the sides and half that at top and bottom: at density 2.0, that is 32 px and 16
        // px.
        layout.setPadding(padding, padding / 2, padding, padding / 2);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#E6333333"));
        background.setCornerRadius(8 * density);
        layout.setBackground(background);

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        layout.addView(titleView);

        TextView messageView = new TextView(context);
        messageView.setText(message);
        messageView.setTextColor(Color.WHITE);
        layout.addView(messageView);

        Toast toast = new Toast(context);
        toast.setView(layout);
        toast.setDuration(duration);
        // Anchored at the bottom centre and lifted 64 dp, for example 192 px at density 3.0.
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, (int) (64 * density));
        toast.show();
    }

    public static void showDialog(Context context, String message, String title) {
        // A null positive listener still closes the dialog on OK, because AlertDialog buttons
        // dismiss the dialog by default.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    // Times are unix seconds throughout.

    public static String getUnixTime() {
        return String.valueOf(getLongUnixTime());
    }

    public static long getLongUnixTime() {
        // Integer division drops the milliseconds, so 12,345,999 ms becomes 12,345 s.
        return System.currentTimeMillis() / 1000;
    }

    /** 06:00 today. */
    public static long getMorningStartUnixTime() {
        return getTodayAt(6);
    }

    /** 12:00 today, the end of the morning. */
    public static long getMorningUnixTime() {
        return getTodayAt(12);
    }

    /** 17:00 today, the end of the afternoon. */
    public static long getAfternoonUnixTime() {
        return getTodayAt(17);
    }

    /** 06:00 tomorrow. */
    public static long getMorningNextDayStartUnixTime() {
        // Adds a fixed 86,400 seconds (24 × 60 × 60) to today's 06:00.
        return getTodayAt(6) + 24 * 60 * 60;
    }

    /**
     * Uses the default time zone and today's date from the clock, zeroing everything below the
     * hour, so getTodayAt(17) is 17:00:00.000 local time, reduced to whole seconds.
     */
    private static long getTodayAt(int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis() / 1000;
    }

    /** Local midnight of a "dd-MM-yyyy" date; 0 when the text is not such a date (e.g. "0"). */
    public static long getUnixTimeFromDate(String date) {
        try {
            // The default parser is lenient, so out-of-range parts roll over (day 32 becomes a day
            // of the next month), and it accepts trailing text after a matching prefix; only text
            // without a matching prefix throws ParseException.
            return new SimpleDateFormat("dd-MM-yyyy").parse(date).getTime() / 1000;
        } catch (ParseException e) {
            return 0;
        }
    }

    /** The last second of a "dd-MM-yyyy" date. */
    public static long getLastUnixTimeFromDate(String date) {
        // Adds 86,399 seconds to the start of the day; when the date cannot be parsed the start is
        // 0, so the result is 86,399.
        return getUnixTimeFromDate(date) + 24 * 60 * 60 - 1;
    }

    public static String startOfDayTimeStamp() {
        return String.valueOf(getTodayAt(0));
    }

    public static String getDate(String unixSeconds) {
        // Long.parseLong throws NumberFormatException for text that is not a whole number; the
        // seconds are scaled to milliseconds, and month names follow the default locale.
        return new SimpleDateFormat("dd MMM yyyy").format(new Date(Long.parseLong(unixSeconds) * 1000));
    }

    public static String getTimeFromTimestamp(String unixSeconds) {
        // hh is the 12-hour clock and a adds AM or PM, so seconds that fall at 14:05 local time
        // show as 02:05 PM.
        return new SimpleDateFormat("hh:mm a").format(new Date(Long.parseLong(unixSeconds) * 1000));
    }

    public static String getDateAndTime(String unixSeconds) {
        return new SimpleDateFormat("dd MMM yyyy, hh:mm a").format(new Date(Long.parseLong(unixSeconds) * 1000));
    }

    /** A "dd-MM-yyyy" form value in the device's date format; other text is returned as it is. */
    public static String changeDateFormat(Context context, String date) {
        try {
            Date parsed = new SimpleDateFormat("dd-MM-yyyy").parse(date);
            // The output depends on the device locale and settings, so the same input can look
            // different on different devices.
            return android.text.format.DateFormat.getMediumDateFormat(context).format(parsed);
        } catch (ParseException e) {
            return date;
        }
    }

    /** An "HH:mm" form value in the device's 12/24-hour format; other text is returned as it is. */
    public static String changeTimeFormat(Context context, String time) {
        try {
            Date parsed = new SimpleDateFormat("HH:mm").parse(time);
            // For example, "14:30" can show as "2:30 PM" on a device using the 12-hour clock and
            // stays "14:30" on one using the 24-hour clock.
            return android.text.format.DateFormat.getTimeFormat(context).format(parsed);
        } catch (ParseException e) {
            return time;
        }
    }

    public static String getTimeDifferenceInDays(String unixSeconds) {
        // Compares the two local midnights rather than the raw timestamps, so anything earlier
        // today counts as 0, and dividing by 86,400.0 before rounding keeps a 23- or 25-hour day
        // counting as one. For example, a timestamp from late yesterday gives 1 and "1 day ago",
        // while a future one gives a negative count and "Today".
        long days = Math.round((getTodayAt(0) - getDayStart(Long.parseLong(unixSeconds))) / (24 * 60 * 60.0));
        if (days <= 0) {
            return "Today";
        } else if (days == 1) {
            return "1 day ago";
        }
        return days + " days ago";
    }

    private static long getDayStart(long unixSeconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(unixSeconds * 1000);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis() / 1000;
    }

    /** For example 90 gives "1 minute 30 seconds"; 0 or less gives "". */
    public static String getDocumentViewingTime(long seconds) {
        if (seconds <= 0) {
            return "";
        }
        // For example, 3,725 s gives 3725 / 3600 = 1 hour, 125 / 60 = 2 minutes and 3725 % 60 = 5
        // seconds, so "1 hour 2 minutes 5 seconds".
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        StringBuilder text = new StringBuilder();
        if (hours > 0) {
            text.append(hours).append(hours == 1 ? " hour " : " hours ");
        }
        if (minutes > 0) {
            text.append(minutes).append(minutes == 1 ? " minute " : " minutes ");
        }
        if (secs > 0) {
            text.append(secs).append(secs == 1 ? " second" : " seconds");
        }
        // Zero parts are skipped and trim removes the trailing space, so 120 gives "2 minutes".
        return text.toString().trim();
    }

    public static String getGUID() {
        // A random version-4 UUID in its 36-character hyphenated form, so separate calls are not
        // expected to repeat.
        return UUID.randomUUID().toString();
    }

    public static String getDeviceInfo(Context context) {
        // Joins the manufacturer, model, release and API level from Build; nothing is read from
        // the Context.
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                + " (API " + Build.VERSION.SDK_INT + ")";
    }

    /**
     * Recomputes the pass status of module mid from the database, the way the module screen does:
     * once every doc and quiz row is completed (or the module already has a completion date), the
     * module passes when the average quiz/HTML5 percent reaches quiz_avg_pass_percent ("0" means
     * no threshold). A new or changed result is queued as pending JSON type "1", stored, and
     * ConnectionPushDataToSever is started. Blocking: call it off the main thread.
     */
    public static void checkUserPassedModule(Context context, String mid) {
        try {
            GarvezoDatabaseHandler garvezoDatabaseHandler = new GarvezoDatabaseHandler(context);
            ArrayList<ModulesDataBean> modulesList = garvezoDatabaseHandler.getAllModulesListByMid(mid);
            // Only the first row for mid is used; with no row there is nothing to recompute.
            if (modulesList.isEmpty()) {
                return;
            }
            ModulesDataBean module = modulesList.get(0);
            ArrayList<ModuleDocumentsDataBean> modulesDocList = garvezoDatabaseHandler.getAllModulesDocumentsListByChid(mid);

            boolean passedModules = true;
            // A single incomplete doc or quiz row is enough to block the pass; rows of any other
            // entity_type never block it.
            for (ModuleDocumentsDataBean doc : modulesDocList) {
                if ((doc.getEntity_type().equalsIgnoreCase("doc") || doc.getEntity_type().equalsIgnoreCase("quiz"))
                        && doc.getDoc_completed() == 0) {
                    passedModules = false;
                }
            }
            // A module that has a completion date counts as finished even with incomplete rows.
            // Otherwise deleteContentJsonStatus runs for mid with "1" and "0" before the early
            // return below, so it runs even when the module turns out unfinished.
            if (!module.getCompleted_date().equals("0")) {
                passedModules = true;
            } else {
                garvezoDatabaseHandler.deleteContentJsonStatus(mid, "1");
                garvezoDatabaseHandler.deleteContentJsonStatus(mid, "0");
            }
            if (!passedModules) {
                return;
            }

            // "2" stays the result unless one of the checks below sets "1".
            String modulePassed = "2";
            if (!module.getQuiz_avg_pass_percent().equals("0")) {
                LinkedHashMap<String, String> quizPointsCount = garvezoDatabaseHandler.getQuizPointsCount();
                HashMap<String, Float> quizTotalPointsInfo = garvezoDatabaseHandler.getQuizTotalPointsInfo(mid);
                HashMap<String, Float> quizMaxAvgInfo = garvezoDatabaseHandler.getQuizMaxAvgValueInfo(mid);
                int divisionValue = 0;
                float value = 0;
                for (ModuleDocumentsDataBean doc : modulesDocList) {
                    if (doc.getEntity_type().equalsIgnoreCase("quiz")) {
                        if (quizPointsCount.get(doc.getEntity_id()) != null && quizTotalPointsInfo.get(doc.getEntity_id()) != null) {
                            // Adds the quizTotalPointsInfo value as a percentage of the
                            // quizPointsCount value, so 8 against "10" gives 100 × 8 / 10 = 80.
                            value += (100 * quizTotalPointsInfo.get(doc.getEntity_id()))
                                    / Float.parseFloat(quizPointsCount.get(doc.getEntity_id()));
                        }
                        // The quiz counts in the divisor even when its points are missing, so it
                        // lowers the average as a 0.
                        divisionValue++;
                    } else if (doc.getEntity_type().equalsIgnoreCase("doc") && doc.getDoc_type().equalsIgnoreCase("html5")) {
                        if (quizMaxAvgInfo.get(doc.getDocid()) != null) {
                            // An HTML5 document's stored value is added as it is, with no scaling.
                            value += quizMaxAvgInfo.get(doc.getDocid());
                        }
                        divisionValue++;
                    }
                }
                // For example, quizzes at 80 and 0 plus an HTML5 document at 60 average 140 / 3 ≈
                // 46.7, which fails a "50" threshold; a module with neither quizzes nor HTML5
                // documents passes.
                if (divisionValue == 0 || value / divisionValue >= Float.parseFloat(module.getQuiz_avg_pass_percent())) {
                    modulePassed = "1";
                }
            } else {
                modulePassed = "1";
            }

            boolean statusChanged = !modulePassed.equals(module.getPass_status());
            if (module.getCompleted_date().equals("0") || statusChanged) {
                // A pending row is built on a first completion (when no type "1" row exists) or
                // when the result has changed, and the push service is then started.
                if (garvezoDatabaseHandler.getAllContentJsonByType("1", mid).size() == 0 || statusChanged) {
                    JSONObject moduleJson = new JSONObject();
                    moduleJson.put("pass_status", modulePassed);
                    moduleJson.put("user_points", module.getAll_docs_viewed_points());
                    moduleJson.put("mid", mid);
                    // The completion time sent is the current time in unix seconds, not a stored
                    // date.
                    moduleJson.put("completed_date", getUnixTime());
                    garvezoDatabaseHandler.insertContentPendingJson(mid, "1", moduleJson.toString());
                    garvezoDatabaseHandler.updateModulePoints(module.getAll_docs_viewed_points(), modulePassed, mid);
                    context.startService(new Intent(context, ConnectionPushDataToSever.class));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** JPEG bytes of the bitmap. */
    public static byte[] compressImage(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 80 of 100; the bitmap is left as it is, for the caller to reuse or recycle.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        return stream.toByteArray();
    }

    /**
     * Decodes the file at path, subsampled by the largest power of two that keeps both sides at
     * least reqWidth x reqHeight. Null when the file cannot be decoded.
     */
    public static Bitmap decodeBitmapPath(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Keeps doubling while a further halving still meets both limits: a 4000 × 3000 image with
        // limits of 1024 × 1024 tries 2 (2000 × 1500, ok) and then 4 (1000 × 750, too small), so
        // sampleSize ends at 2.
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    public static int getWidth(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return displayMetrics.widthPixels;
    }

    public static int getHeight(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return displayMetrics.heightPixels;
    }

    /**
     * Shrinks the photo at path before upload: it is decoded at no less than 1024 x 1024 and
     * written back to the same file as JPEG. A file that cannot be decoded is left as it is.
     */
    public static void saveToInternalStorage(String path) {
        // The image must be fully decoded before the stream opens, because FileOutputStream
        // truncates the file, and opening it first would destroy the source image.
        Bitmap bitmap = decodeBitmapPath(path, 1024, 1024);
        if (bitmap == null) {
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static boolean isEmailValid(String email) {
        // The whole string must match the platform pattern, not just part of it.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
