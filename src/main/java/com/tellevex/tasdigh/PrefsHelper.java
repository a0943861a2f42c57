/*
 * Keeps the app's shared runtime state in static fields and wraps its SharedPreferences files.
 * These are the app-wide APP_DATA file, a per-user file named by the channel username plus _DATA,
 * per-user star files for each scope and mode, and RATE_DATA for rating prompts. A server-supplied
 * string array, stored by setValues, backs most getters. Its index layout depends on whether
 * ApiConfig holds a session, so most getters check isSessionMissing before indexing. setValues
 * also records the server time that getRemainingDays and needsDataRefresh compare against. The
 * rating methods track usage time, decide when to prompt, show the rating or feedback dialog, and
 * send feedback on a background task.
 */
package com.tellevex.tasdigh;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.ApiConfig;
import app.rpc.client.ApiException;
import app.rpc.client.ExamServiceClient;
import app.rpc.client.RpcChannel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class PrefsHelper {
    /**
     * Scopes name the per-user star files, and toString gives the text placed inside those file
     * names. For example, user u1, scope TABLOS and vip false give the file u1_TABLOS_NORMAL.
     */
    public enum PrefScope {
        NSKETAB("NSKETAB"),
        CHGOZINEI("CHGOZINEI"),
        TABLOS("TABLOS");

        private String value;

        PrefScope(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return this.value;
        }
    }

    /**
     * The store the build targets. getCurrentStore selects the ad rule in canShowAds and the
     * rating intent in showRatingOrExitDialog. toString returns the constant's own text.
     */
    public enum Market {
        GOLDENBAZAAR("GOLDENBAZAAR"),
        GOLDENMYKET("GOLDENMYKET"),
        MAIN("MAIN"),
        GOOGLEPLAY("GOOGLEPLAY"),
        BAZAAR("BAZAAR"),
        MYKET("MYKET"),
        CHARKHONEH("CHARKHONEH"),
        IRANAPPS("IRANAPPS");

        private String value;

        Market(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return this.value;
        }
    }

    /**
     * Defaults to MAIN. setCurrentStore may store null, which getCurrentStore maps back to MAIN.
     */
    private static Market currentStore = Market.MAIN;
    /**
     * Server array kept by setValues. It starts as an empty array, not null, so the null checks
     * below pass before any setValues call; the getters rely on setValues having stored a long
     * enough array first. With a session, indices up to 21 are read. Without one, indices up to 4
     * are read.
     */
    private static String[] values = {};
    /**
     * In-memory copies of the server text blocks. Their setters also persist most of them, and
     * needsDataRefresh can reload them from the per-user file.
     */
    private static String tablos = "",
            nsKetab = "",
            nsCGozinei = "",
            cats = "",
            examDates = "",
            lastNews = "";
    /**
     * Last expiry parsed from values[8] by getRemainingDays.
     */
    private static Date expiryDate;
    /**
     * Cached result of getRemainingDays, which canShowAds(false) reads without recomputing.
     */
    private static int daysLeft = 0;
    /**
     * Process-wide flags with plain getters and setters, except needsRefresh, which hasRefreshed
     * clears on read. currentTimeFlag makes getRemainingDays use the device clock and stops most
     * text setters from persisting.
     */
    private static Boolean needsRefresh = false, needsUpgrade = false, currentTimeFlag = false,
            appStarted = false, failedSync = false, buySuccess = false, rateDialog = false;
    private static int status = 0;
    /**
     * Server time parsed by updateServerTime. getRemainingDays measures against it while
     * currentTimeFlag is false.
     */
    private static Date date;

    /**
     * Index 1 holds this value only in the session layout. Without a session, index 1 is the book
     * example count, so -1 is returned instead.
     */
    public static int getCachedLimit() {
        if (!PrefsHelper.isSessionMissing() && values != null) {
            return Integer.parseInt(values[1]);
        } else {
            return -1;
        }
    }

    /**
     * Reads index 9 with a session and index 0 without, because the two layouts place this count
     * differently. A non-numeric entry makes Integer.parseInt throw NumberFormatException.
     */
    public static int getChoiceQuestionCount() {
        if (values != null) {
            return Integer.parseInt((!PrefsHelper.isSessionMissing()) ? values[9] : values[0]);
        } else {
            return 0;
        }
    }

    /**
     * Index 11 with a session, index 2 without.
     */
    public static int getTabloCount() {
        if (values != null) {
            return Integer.parseInt((!PrefsHelper.isSessionMissing()) ? values[11] : values[2]);
        } else {
            return 0;
        }
    }

    /**
     * Slot 4 of the session layout, the same slot setCachedCounter writes.
     */
    public static int getCachedCounter() {
        if (!PrefsHelper.isSessionMissing() && values != null) {
            return Integer.parseInt(values[4]);
        } else {
            return 0;
        }
    }

    /**
     * Index 10 with a session, index 1 without.
     */
    public static int getBookExampleCount() {
        if (values != null) {
            return Integer.parseInt((!PrefsHelper.isSessionMissing()) ? values[10] : values[1]);
        } else {
            return 0;
        }
    }

    /**
     * Raw server value at index 0. getRemainingDays treats "-1" there as a request to compute days
     * from the expiry date, and may overwrite it with "0".
     */
    public static int getCachedDaysLeft() {
        if (!PrefsHelper.isSessionMissing() && values != null) {
            return Integer.parseInt(values[0]);
        } else {
            return 0;
        }
    }

    /**
     * Index 5 of the session layout. Without a session the result is an empty string.
     */
    public static String getReferralLink() {
        if (!PrefsHelper.isSessionMissing() && values != null) {
            return values[5];
        } else {
            return "";
        }
    }

    /**
     * True only when index 2 is exactly "1". The session guard matters because index 2 is the
     * tablo count in the other layout.
     */
    public static boolean isUpgradeReady() {
        if ((!PrefsHelper.isSessionMissing() && values != null)) {
            return (values[2].equals("1")) ? true : false;
        } else {
            return false;
        }
    }

    /**
     * Index 18 of the session layout, or empty text without a session.
     */
    public static String getMessageText() {
        return (!PrefsHelper.isSessionMissing() && values != null) ? values[18] : "";
    }

    /**
     * Index 14 of the session layout, or empty text without a session.
     */
    public static String getCachedNote() {
        return (!PrefsHelper.isSessionMissing() && values != null) ? values[14] : "";
    }

    /**
     * Index 17 equal to "-1" means blocked, and setRateBlocked writes that value.
     */
    public static boolean isRateBlocked() {
        if (!PrefsHelper.isSessionMissing() && values != null) {
            return (values[17].equals("-1")) ? true : false;
        } else {
            return false;
        }
    }

    /**
     * Index 16, which setExitBlocked sets to "-1".
     */
    public static boolean isExitBlocked() {
        if (!PrefsHelper.isSessionMissing() && values != null) {
            return (values[16].equals("-1")) ? true : false;
        } else {
            return false;
        }
    }

    /**
     * Index 15 of the session layout.
     */
    public static String getCachedLabel() {
        return (!PrefsHelper.isSessionMissing() && values != null) ? values[15] : "";
    }

    /**
     * Index 19 holds the upgrade status that setValues maps to stored flags. Without a session the
     * result is "0", so none of those flags is written.
     */
    public static String getCachedStatus() {
        return (!PrefsHelper.isSessionMissing() && values != null) ? values[19] : "0";
    }

    public static Market getCurrentStore() {
        if (currentStore == null) {
            return Market.MAIN;
        }
        return currentStore;
    }

    /**
     * Index 13 of the session layout, parsed as an int.
     */
    public static int getCachedCapacity() {
        if (!PrefsHelper.isSessionMissing() && values != null) {
            return Integer.parseInt(values[13]);
        } else {
            return 0;
        }
    }

    /**
     * Returns the field itself, so writes through the returned array change what every getter here
     * returns.
     */
    public static String[] getValues() {
        return values;
    }

    /**
     * Read-once: returns the pending flag and clears it. A second call returns false until
     * setPendingRefresh sets the flag again.
     */
    public static Boolean hasRefreshed() {
        Boolean result = needsRefresh;
        needsRefresh = false;
        return result;
    }

    /**
     * Replaces the array. values_ must be non-null because its length is read. The server time
     * sits at index 3 without a session and at index 20 with one.
     */
    public static void setValues(String[] values_) {
        values = values_;

        if (values.length > 0) {
            if (PrefsHelper.isSessionMissing()) {
                updateServerTime(values[3]);
            } else {
                updateServerTime(values[20]);
            }

            // Status "1", "2" and "3" each set one of the three per-user upgrade flags to true and
            // the other two to false. Any other status leaves all three as they were. These writes
            // go to the per-user file, so the channel username must already be set.
            if (PrefsHelper.getCachedStatus().equals("1")) {
                // Upgrade completed
                PrefsHelper.putDataBoolean(AppProvider.getContext(), "UpgradeSuccess", true);
                PrefsHelper.putDataBoolean(AppProvider.getContext(), "UpgradeUnVerifid", false);
                PrefsHelper.putDataBoolean(AppProvider.getContext(), "UpgradeunFail", false);
            } else if (PrefsHelper.getCachedStatus().equals("2")) {
                // Upgrade not verified
                PrefsHelper.putDataBoolean(AppProvider.getContext(), "UpgradeUnVerifid", true);
                PrefsHelper.putDataBoolean(AppProvider.getContext(), "UpgradeSuccess", false);
                PrefsHelper.putDataBoolean(AppProvider.getContext(), "UpgradeunFail", false);
            } else if (PrefsHelper.getCachedStatus().equals("3")) {
                // Upgrade failed
                PrefsHelper.putDataBoolean(AppProvider.getContext(), "UpgradeunFail", true);
                PrefsHelper.putDataBoolean(AppProvider.getContext(), "UpgradeUnVerifid", false);
                PrefsHelper.putDataBoolean(AppProvider.getContext(), "UpgradeSuccess", false);
            }
        }
    }

    public static void setCurrentStore(Market val) {
        currentStore = val;
    }

    /**
     * Returns false without writing when there is no session. The value is stored as decimal text
     * in slot 4, so 7 becomes "7".
     */
    public static boolean setCachedCounter(int val) {
        if (!PrefsHelper.isSessionMissing() && values != null) {
            values[4] = "" + val;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only true has an effect, writing "-1" to slot 16. False leaves the slot unchanged, and with
     * no session nothing is written.
     */
    public static void setExitBlocked(Boolean val) {
        if (val && !PrefsHelper.isSessionMissing()) {
            values[16] = "-1";
        }
    }

    /**
     * Same rule as setExitBlocked, applied to slot 17.
     */
    public static void setRateBlocked(Boolean val) {
        if (val && !PrefsHelper.isSessionMissing()) {
            values[17] = "-1";
        }
    }

    /**
     * Returns ten strings in a fixed order: username, password, session id, expires-in, host,
     * port, protocol, URL path, communication timeout and connection timeout. Numbers come back as
     * text, so an unset expires-in reads as "-1" and an unset port reads as "5685".
     */
    public static String[] loadCredentials(Context context) {
        String[] loadedValues = new String[10];
        SharedPreferences data = context.getSharedPreferences("APP_DATA", Context.MODE_PRIVATE);

        loadedValues[0] = data.getString("Gusername", "");
        loadedValues[1] = data.getString("Gpassword", "");
        loadedValues[2] = data.getString("Gsessionid", "");
        loadedValues[3] = String.valueOf(data.getLong("Gexpiresin", -1));
        loadedValues[4] = data.getString("Ghost", "server.example");
        loadedValues[5] = String.valueOf(data.getInt("Gport", 5685));
        loadedValues[6] = data.getString("Gprotocol", "https");
        loadedValues[7] = data.getString("Gurlpath", "");
        loadedValues[8] = String.valueOf(data.getInt("Gcommunicationtimeout", 0));
        loadedValues[9] = String.valueOf(data.getInt("Gconnectiontimeout", 0));

        return loadedValues;
    }

    /**
     * Writes the G-prefixed keys that loadCredentials reads. commit is synchronous and its result
     * is returned, so false means the write failed.
     */
    public static boolean saveCredentials(Context context, RpcChannel apiConfig) {
        SharedPreferences.Editor data = context.getSharedPreferences("APP_DATA", Context.MODE_PRIVATE).edit();
        data.putString("Gusername", apiConfig.getUsername());
        data.putString("Gpassword", apiConfig.getPassword());
        data.putString("Gsessionid", apiConfig.getSessionId());
        data.putLong("Gexpiresin", apiConfig.getExpiresIn());
        data.putString("Ghost", apiConfig.getHost());
        data.putInt("Gport", apiConfig.getPort());
        data.putString("Gprotocol", apiConfig.getProtocol());
        data.putString("Gurlpath", apiConfig.getUrlPath());
        data.putInt("Gcommunicationtimeout", apiConfig.getCommunicationTimeout());
        data.putInt("Gconnectiontimeout", apiConfig.getConnectionTimeout());
        return data.commit();
    }

    /**
     * Same ten-slot order as loadCredentials, but read from the unprefixed keys that
     * saveEncodedCredentials writes.
     */
    public static String[] loadEncodedCredentials(Context context) {
        String[] loadedValues = new String[10];
        SharedPreferences data = context.getSharedPreferences("APP_DATA", Context.MODE_PRIVATE);

        loadedValues[0] = data.getString("username", "");
        loadedValues[1] = data.getString("password", "");
        loadedValues[2] = data.getString("sessionid", "");
        loadedValues[3] = String.valueOf(data.getLong("expiresin", -1));
        loadedValues[4] = data.getString("host", "server.example");
        loadedValues[5] = String.valueOf(data.getInt("port", 5685));
        loadedValues[6] = data.getString("protocol", "https");
        loadedValues[7] = data.getString("urlpath", "");
        loadedValues[8] = String.valueOf(data.getInt("communicationtimeout", 0));
        loadedValues[9] = String.valueOf(data.getInt("connectiontimeout", 0));

        return loadedValues;
    }

    /**
     * Unlike saveCredentials, this passes username and password through toEnglishDigitsTrimmed
     * first. Persian digits are therefore stored as ASCII and surrounding spaces are dropped.
     */
    public static boolean saveEncodedCredentials(Context context, RpcChannel apiConfig) {
        SharedPreferences.Editor data = context.getSharedPreferences("APP_DATA", Context.MODE_PRIVATE).edit();
        data.putString("username", PrefsHelper.toEnglishDigitsTrimmed(apiConfig.getUsername()));
        data.putString("password", PrefsHelper.toEnglishDigitsTrimmed(apiConfig.getPassword()));
        data.putString("sessionid", apiConfig.getSessionId());
        data.putLong("expiresin", apiConfig.getExpiresIn());
        data.putString("host", apiConfig.getHost());
        data.putInt("port", apiConfig.getPort());
        data.putString("protocol", apiConfig.getProtocol());
        data.putString("urlpath", apiConfig.getUrlPath());
        data.putInt("communicationtimeout", apiConfig.getCommunicationTimeout());
        data.putInt("connectiontimeout", apiConfig.getConnectionTimeout());
        return data.commit();
    }

    /**
     * Removes only the unprefixed password key; the G-prefixed copy stays.
     */
    public static boolean removePassword(Context context) {
        SharedPreferences.Editor data = context.getSharedPreferences("APP_DATA", Context.MODE_PRIVATE).edit();
        data.remove("password");
        return data.commit();
    }

    /**
     * Removes only the unprefixed username and password. The session id, host and all G-prefixed
     * keys remain.
     */
    public static boolean clearCredentials(Context context) {
        SharedPreferences.Editor data = context.getSharedPreferences("APP_DATA", Context.MODE_PRIVATE).edit();
        data.remove("username");
        data.remove("password");
        return data.commit();
    }

    /**
     * APP_DATA helpers write to one file shared by every user on the device, unlike the putData
     * methods.
     */
    public static boolean putAppBoolean(Context context, String key, Boolean value) {
        SharedPreferences.Editor data = context.getSharedPreferences("APP_DATA", Context.MODE_PRIVATE).edit();
        data.putBoolean(key, value);
        return data.commit();
    }

    /**
     * setLastNews stores lastNews through this helper, so it survives a user switch.
     */
    public static boolean putAppString(Context context, String key, String value) {
        SharedPreferences.Editor data = context.getSharedPreferences("APP_DATA", Context.MODE_PRIVATE).edit();
        data.putString(key, value);
        return data.commit();
    }

    public static Boolean getAppBoolean(Context context, String key, Boolean defaultValue) {
        SharedPreferences data = context.getSharedPreferences("APP_DATA", Context.MODE_PRIVATE);
        return data.getBoolean(key, defaultValue);
    }

    public static String getAppString(Context context, String key, String defaultValue) {
        SharedPreferences data = context.getSharedPreferences("APP_DATA", Context.MODE_PRIVATE);
        return data.getString(key, defaultValue);
    }

    /**
     * Uses a per-user file named by the channel username plus _DATA, so user u1 gives u1_DATA. The
     * passed context only supplies the preferences, which means switching users switches files.
     * ApiConfig.getChannel() must be set.
     */
    public static Boolean putDataBoolean(Context context, String key, Boolean value) {
        SharedPreferences userData = context.getSharedPreferences(ApiConfig.getChannel().getUsername() + "_DATA", Context.MODE_PRIVATE);
        SharedPreferences.Editor data = userData.edit();
        data.putBoolean(key, value);
        return data.commit();
    }

    public static Boolean putDataString(Context context, String key, String value) {
        SharedPreferences userData = context.getSharedPreferences(ApiConfig.getChannel().getUsername() + "_DATA", Context.MODE_PRIVATE);
        SharedPreferences.Editor data = userData.edit();
        data.putString(key, value);
        return data.commit();
    }

    public static Boolean putDataInt(Context context, String key, int value) {
        SharedPreferences userData = context.getSharedPreferences(ApiConfig.getChannel().getUsername() + "_DATA", Context.MODE_PRIVATE);
        SharedPreferences.Editor data = userData.edit();
        data.putInt(key, value);
        return data.commit();
    }

    public static Boolean putDataLong(Context context, String key, long value) {
        SharedPreferences userData = context.getSharedPreferences(ApiConfig.getChannel().getUsername() + "_DATA", Context.MODE_PRIVATE);
        SharedPreferences.Editor data = userData.edit();
        data.putLong(key, value);
        return data.commit();
    }

    public static Boolean getDataBoolean(Context context, String key, Boolean defaultValue) {
        SharedPreferences userData = context.getSharedPreferences(ApiConfig.getChannel().getUsername() + "_DATA", Context.MODE_PRIVATE);
        return userData.getBoolean(key, defaultValue);
    }

    /**
     * Reads the same per-user file. needsDataRefresh uses it for the four text blocks and
     * lastLoadDate.
     */
    public static String getDataString(Context context, String key, String defaultValue) {
        SharedPreferences userData = context.getSharedPreferences(ApiConfig.getChannel().getUsername() + "_DATA", Context.MODE_PRIVATE);
        return userData.getString(key, defaultValue);
    }

    public static int getDataInt(Context context, String key, int defaultValue) {
        SharedPreferences userData = context.getSharedPreferences(ApiConfig.getChannel().getUsername() + "_DATA", Context.MODE_PRIVATE);
        return userData.getInt(key, defaultValue);
    }

    /**
     * Stores the key Q plus the question id as true in the file for user, scope and mode. For
     * example, id 42, scope CHGOZINEI and vip true give key Q42 in u1_CHGOZINEI_VIP. Only true is
     * ever written, so a present key means starred.
     */
    public static boolean markQuestionStarred(Context context, String questionId, PrefScope type, Boolean vip) {
        SharedPreferences userData = context.getSharedPreferences(ApiConfig.getChannel().getUsername() + "_" + type.toString() + (vip ? "_VIP" : "_NORMAL"), Context.MODE_PRIVATE);
        SharedPreferences.Editor data = userData.edit();
        data.putBoolean("Q" + questionId, true);
        return data.commit();
    }

    /**
     * Removes the key rather than writing false, which keeps countEntries equal to the number of
     * starred questions.
     */
    public static boolean removeQuestionFlag(Context context, String questionId, PrefScope type, Boolean vip) {
        SharedPreferences userData = context.getSharedPreferences(ApiConfig.getChannel().getUsername() + "_" + type.toString() + (vip ? "_VIP" : "_NORMAL"), Context.MODE_PRIVATE);
        SharedPreferences.Editor data = userData.edit();
        data.remove("Q" + questionId);
        return data.commit();
    }

    /**
     * A missing key reads as false.
     */
    public static boolean isQuestionStarred(Context context, String questionId, PrefScope type, Boolean vip) {
        SharedPreferences userData = context.getSharedPreferences(ApiConfig.getChannel().getUsername() + "_" + type.toString() + (vip ? "_VIP" : "_NORMAL"), Context.MODE_PRIVATE);
        return userData.getBoolean("Q" + questionId, false);
    }

    /**
     * Counts every key in the scope file. Only star keys are written there, so this is the star
     * count for that scope and mode.
     */
    public static int countEntries(Context context, PrefScope type, Boolean vip) {
        SharedPreferences userData = context.getSharedPreferences(ApiConfig.getChannel().getUsername() + "_" + type.toString() + (vip ? "_VIP" : "_NORMAL"), Context.MODE_PRIVATE);
        Map<String, ?> allEntries = userData.getAll();
        return allEntries.size();
    }

    /**
     * Sums the three scope files for one mode. For example, 4 + 0 + 7 = 11 for the VIP files when
     * vip is set.
     */
    public static int countAllEntries(Context context, Boolean vip) {
        SharedPreferences userData;
        Map<String, ?> allEntries;
        int totalEntries = 0;

        for (PrefScope scope : PrefScope.values()) {
            userData = context.getSharedPreferences(ApiConfig.getChannel().getUsername() + "_" + scope.toString() + (vip ? "_VIP" : "_NORMAL"), Context.MODE_PRIVATE);
            allEntries = userData.getAll();
            totalEntries += allEntries.size();
        }

        return totalEntries;
    }

    public static String getExamDates() {
        return examDates;
    }

    public static String getLastNews() {
        return lastNews;
    }

    /**
     * Keeps the value in memory and persists it under Cats in the per-user file unless
     * currentTimeFlag is set. needsDataRefresh reads that stored copy.
     */
    public static void setCats(String value) {
        cats = value;
        if (!PrefsHelper.getUseCurrentTime()) {
            PrefsHelper.putDataString(AppProvider.getContext(), "Cats", value);
        }
    }

    /**
     * Always persisted, whatever currentTimeFlag holds.
     */
    public static void setExamDates(String value) {
        examDates = value;
        PrefsHelper.putDataString(AppProvider.getContext(), "examdates", value);
    }

    public static void setNsCGozinei(String value) {
        nsCGozinei = value;
        if (!PrefsHelper.getUseCurrentTime()) {
            PrefsHelper.putDataString(AppProvider.getContext(), "NSCGozinei", value);
        }
    }

    /**
     * Stored in the app-wide file, not the per-user one. An empty value is kept in memory only, so
     * the stored copy keeps the last non-empty news.
     */
    public static void setLastNews(String value) {
        lastNews = value;
        if (!PrefsHelper.getUseCurrentTime() && !value.equals("")) {
            PrefsHelper.putAppString(AppProvider.getContext(), "lastNews", value);
        }
    }

    /**
     * Stored under Tablos. needsDataRefresh treats an empty stored value as needing a refresh.
     */
    public static void setTablos(String value) {
        tablos = value;
        if (!PrefsHelper.getUseCurrentTime()) {
            PrefsHelper.putDataString(AppProvider.getContext(), "Tablos", value);
        }
    }

    /**
     * Stored under NSKetab. needsDataRefresh compares this block's first |-separated field with
     * its part count.
     */
    public static void setNsKetab(String value) {
        nsKetab = value;
        if (!PrefsHelper.getUseCurrentTime()) {
            PrefsHelper.putDataString(AppProvider.getContext(), "NSKetab", value);
        }
    }

    public static String getNsKetab() {
        return nsKetab;
    }

    public static String getNsCGozinei() {
        return nsCGozinei;
    }

    public static String getCats() {
        return cats;
    }

    public static String getTablos() {
        return tablos;
    }

    /**
     * When true, getRemainingDays uses the device clock instead of the server time, and the text
     * setters skip persistence.
     */
    public static Boolean getUseCurrentTime() {
        return currentTimeFlag;
    }

    public static void setUseCurrentTime(Boolean value) {
        currentTimeFlag = value;
    }

    public static void setUpgradeFlag(Boolean value) {
        needsUpgrade = value;
    }

    public static Boolean getUpgradeFlag() {
        return needsUpgrade;
    }

    public static void setPendingRefresh(Boolean val) {
        needsRefresh = val;
    }

    public static void setAppStarted(Boolean value) {
        appStarted = value;
    }

    public static Boolean getAppStarted() {
        return appStarted;
    }

    public static void setServerFlag(Boolean value) {
        failedSync = value;
    }

    public static Boolean getServerFlag() {
        return failedSync;
    }

    public static void setPurchaseFlag(Boolean value) {
        buySuccess = value;
    }

    public static Boolean getPurchaseFlag() {
        return buySuccess;
    }

    public static void setExitRatingFlag(Boolean value) {
        rateDialog = value;
    }

    public static Boolean getExitRatingFlag() {
        return rateDialog;
    }

    public static void setStatus(int value) {
        status = value;
    }

    public static int getStatus() {
        return status;
    }

    /**
     * Recomputes only with a session; without one it returns the previous daysLeft unchanged. Days
     * are counted only when slot 0 is "-1", and any other slot 0 value gives 0.
     */
    public static int getRemainingDays() {
        if (!PrefsHelper.isSessionMissing()) {
            int days = 0;
            if (values[0].equals("-1")) {
                // The same pattern is used in updateServerTime, so both parse one text format. hh
                // is the 12-hour hour field.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-dd hh:mm:ss");
                try {
                    expiryDate = sdf.parse(values[8]);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The reference time is the device clock when currentTimeFlag is set. Otherwise it
                // is the server time from updateServerTime, so setValues must already have parsed
                // one.
                long timeDiff = expiryDate.getTime() - ((PrefsHelper.getUseCurrentTime()) ? Calendar.getInstance().getTime() : date).getTime();
                if (timeDiff > 0) {
                    // Whole days are rounded down and then one is added, so a partial day counts.
                    // For example, 36 hours left gives toDays 1 and a result of 2, and one hour
                    // left gives 1.
                    days = (int) TimeUnit.MILLISECONDS.toDays(timeDiff) + 1;
                } else {
                    // An expired date rewrites slot 0 to "0", so later calls skip the date parse
                    // and return 0.
                    values[0] = "0";
                }
            }
            daysLeft = days;
        }
        return daysLeft;
    }

    /**
     * Decides which index layout of values applies throughout the class.
     */
    public static boolean isSessionMissing() {
        return ApiConfig.getSession() == null;
    }

    /**
     * GOLDENBAZAAR and GOLDENMYKET always return true. For other stores, true needs a session and
     * more than zero days left. manuel true recomputes through getRemainingDays, and false uses
     * the daysLeft cached by the last computation.
     */
    public static boolean canShowAds(boolean manuel) {
        if (getCurrentStore() == Market.GOLDENBAZAAR || getCurrentStore() == Market.GOLDENMYKET) {
            return true;
        } else {
            if (manuel) {
                return (getRemainingDays() <= 0 || PrefsHelper.isSessionMissing()) ? false : true;
            } else {
                return (daysLeft <= 0 || PrefsHelper.isSessionMissing()) ? false : true;
            }
        }
    }

    /**
     * Decides whether the per-user text blocks must be fetched again. It returns true when any of
     * the four stored blocks or lastLoadDate is empty, when the server's date is later than
     * lastLoadDate, when the count check below fails, or when any parse throws. Otherwise it
     * returns false, and with refresh set it loads the stored blocks into memory. The locals
     * shadow the static fields of the same names.
     */
    public static Boolean needsDataRefresh(Context context, Boolean refresh) {
        String tablos = PrefsHelper.getDataString(context, "Tablos", ""), nsKetab = PrefsHelper.getDataString(context, "NSKetab", ""),
                nsCGozinei = PrefsHelper.getDataString(context, "NSCGozinei", ""), cats = PrefsHelper.getDataString(context, "Cats", ""), lastLoadText, lastDate;

        if (tablos.equals("") || nsKetab.equals("") || nsCGozinei.equals("") || cats.equals("")) {
            return true;
        } else {
            lastLoadText = PrefsHelper.getDataString(context, "lastLoadDate", "");
            if (lastLoadText.equals("")) {
                return true;
            } else {
                // Uses the 24-hour HH field, unlike the hh pattern in updateServerTime and
                // getRemainingDays. Both lastLoadDate and the server's date are parsed with it.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-dd HH:mm:ss");
                try {
                    Date lastLoadDate = sdf.parse(lastLoadText);
                    // The server's date sits at index 4 without a session and at index 21 with
                    // one.
                    lastDate = PrefsHelper.isSessionMissing() ? PrefsHelper.getValues()[4] : PrefsHelper.getValues()[21];
                    Date date = sdf.parse(lastDate);
                    long diff = date.getTime() - lastLoadDate.getTime();
                    // Any positive gap forces a refresh, for example a server date one second
                    // after lastLoadDate.
                    if (diff > 0) {
                        return true;
                    } else {
                        // Only the part before the first underscore of the NSCGozinei block is
                        // checked.
                        String[] nsCGozineiParts = nsCGozinei.split("\\_");
                        // Each checked block starts with a count N and should split into N + 2
                        // parts on |. For example, "3|a|b|c|d" has 5 parts and 3 + 2 = 5, so it
                        // matches. A refresh is forced only if ads are allowed and both blocks
                        // mismatch. A non-numeric first field throws, and the catch returns true.
                        if (PrefsHelper.canShowAds(false) && (Integer.parseInt(nsKetab.split("\\|")[0]) + 2) != nsKetab.split("\\|").length && (Integer.parseInt(nsCGozineiParts[0].split("\\|")[0]) + 2) != nsCGozineiParts[0].split("\\|").length) {
                            return true;
                        } else {
                            // Loading goes through the setters, which also write the values back
                            // to the per-user file unless currentTimeFlag is set.
                            if (refresh) {
                                PrefsHelper.setTablos(tablos);
                                PrefsHelper.setNsKetab(nsKetab);
                                PrefsHelper.setNsCGozinei(nsCGozinei);
                                PrefsHelper.setCats(cats);
                            }
                            return false;
                        }
                    }
                } catch (Exception e) {
                    return true;
                }
            }
        }
    }

    /**
     * Parses with the 12-hour hh pattern and keeps the result in date for getRemainingDays. It
     * also stores the epoch milliseconds as srvtime in the per-user file. On a parse failure both
     * are left as they were.
     */
    public static void updateServerTime(String serverDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-dd hh:mm:ss");
        try {
            date = sdf.parse(serverDate);
            PrefsHelper.putDataLong(AppProvider.getContext(), "srvtime", sdf.parse(serverDate).getTime());
        } catch (ParseException e) {
            // An unparseable server date is ignored
        }
    }

    // Converts Persian digits to ASCII digits and the Arabic decimal separator to '.'
    public static String toEnglishDigits(String text) {
        return text.replaceAll("[\u06F0]", "0").replaceAll("[\u06F1]", "1").replaceAll("[\u06F2]", "2").replaceAll("[\u06F3]", "3").replaceAll("[\u06F4]", "4").replaceAll("[\u06F5]", "5").replaceAll("[\u06F6]", "6").replaceAll("[\u06F7]", "7").replaceAll("[\u06F8]", "8").replaceAll("[\u06F9]", "9").replaceAll("\\\u066b", ".");
    }

    // Converts Persian digits to ASCII digits and trims surrounding whitespace
    public static String toEnglishDigitsTrimmed(String text) {
        // Unlike toEnglishDigits, this leaves the decimal separator as it is. text must be
        // non-null because replaceAll is called on it.
        return text.replaceAll("[\u06F0]", "0").replaceAll("[\u06F1]", "1").replaceAll("[\u06F2]", "2").replaceAll("[\u06F3]", "3").replaceAll("[\u06F4]", "4").replaceAll("[\u06F5]", "5").replaceAll("[\u06F6]", "6").replaceAll("[\u06F7]", "7").replaceAll("[\u06F8]", "8").replaceAll("[\u06F9]", "9").trim();
    }

    /**
     * The first showing needs more than 1800000 ms (30 minutes) of accumulated app time and marks
     * BigSaleShown in the per-user file. After that, every further 1200000 ms (20 minutes)
     * qualifies. Each showing resets the counter to 0. alwaysShow forces a showing and marks it.
     * The stored BigSaleShown key is separate from the in-memory flag set by setAppStarted.
     */
    public static Boolean shouldShowBigSale(Context context, Boolean alwaysShow) {
        // BigSaleShown is read and written in the per-user file through AppProvider's context,
        // while the timer is read from APP_DATA through the passed context.
        if (alwaysShow || (!PrefsHelper.getDataBoolean(AppProvider.getContext(), "BigSaleShown", false) && PrefsHelper.getAppSpentTime(context) > 1800000L)) {
            PrefsHelper.setAppSpentTime(context, 0);
            PrefsHelper.putDataBoolean(AppProvider.getContext(), "BigSaleShown", true);
            return true;
        } else if (PrefsHelper.getDataBoolean(AppProvider.getContext(), "BigSaleShown", false) && PrefsHelper.getAppSpentTime(context) > 1200000L) {
            PrefsHelper.setAppSpentTime(context, 0);
            return true;
        } else {
            return false;
        }
    }

    /**
     * When the key is missing, the inner read misses too and supplies 0, so an unset timer reads
     * 0. This is the CurrentSpentTime2 key that addAppSpentTime grows.
     */
    public static long getAppSpentTime(Context context) {
        SharedPreferences data = context.getSharedPreferences("APP_DATA", Context.MODE_PRIVATE);
        return data.getLong("CurrentSpentTime2", data.getLong("CurrentSpentTime2", 0));
    }

    public static void setAppSpentTime(Context context, long value) {
        SharedPreferences.Editor data = context.getSharedPreferences("APP_DATA", Context.MODE_PRIVATE).edit();
        data.putLong("CurrentSpentTime2", value);
        data.commit();
    }

    /**
     * Adds to the stored total. For example, 1000000 stored plus 900000 gives 1900000, which
     * passes the 1800000 first-showing test in shouldShowBigSale.
     */
    public static void addAppSpentTime(Context context, long value) {
        SharedPreferences data = context.getSharedPreferences("APP_DATA", Context.MODE_PRIVATE);
        SharedPreferences.Editor dataEdit = data.edit();
        dataEdit.putLong("CurrentSpentTime2", data.getLong("CurrentSpentTime2", 0) + value);
        dataEdit.commit();
    }

    /**
     * Overwrites the stored time with value rather than adding to it. shouldShowRateDialog passes
     * the current epoch milliseconds.
     */
    public static void addLastShownTime(Context context, long value) {
        SharedPreferences data = context.getSharedPreferences("RATE_DATA", Context.MODE_PRIVATE);
        SharedPreferences.Editor dataEdit = data.edit();
        dataEdit.putLong("LastShownMSGTime", value);
        dataEdit.commit();
    }

    /**
     * Returns 0 when never set, so the 12-hour gap test in shouldShowRateDialog passes on first
     * use.
     */
    public static long getLastShownTime(Context context) {
        SharedPreferences data = context.getSharedPreferences("RATE_DATA", Context.MODE_PRIVATE);
        return data.getLong("LastShownMSGTime", 0);
    }

    /**
     * Holds the pending feedback text. SendMessageTask reads it and clears it only after a
     * successful send.
     */
    public static void setRatingMsg(Context context, String msg) {
        SharedPreferences.Editor data = context.getSharedPreferences("RATE_DATA", Context.MODE_PRIVATE).edit();
        data.putString("RatingMSG", msg);
        data.commit();
    }

    public static String getRatingMsg(Context context) {
        SharedPreferences data = context.getSharedPreferences("RATE_DATA", Context.MODE_PRIVATE);
        return data.getString("RatingMSG", "");
    }

    public static void setCanShowRateMsg(Context context, Boolean flag) {
        SharedPreferences.Editor data = context.getSharedPreferences("RATE_DATA", Context.MODE_PRIVATE).edit();
        data.putBoolean("CanShowRateMSG", flag);
        data.commit();
    }

    /**
     * Defaults to true, so prompts are allowed until something sets it false. recordSatisfaction
     * and a successful store launch both can.
     */
    public static Boolean isRateMsgEnabled(Context context) {
        SharedPreferences data = context.getSharedPreferences("RATE_DATA", Context.MODE_PRIVATE);
        return data.getBoolean("CanShowRateMSG", true);
    }

    public static void setCanShowExitRating(Context context, Boolean flag) {
        SharedPreferences.Editor data = context.getSharedPreferences("RATE_DATA", Context.MODE_PRIVATE).edit();
        data.putBoolean("CanShowExitRating", flag);
        data.commit();
    }

    /**
     * Defaults to false. shouldShowRateDialog sets it true after a showing.
     */
    public static Boolean canShowExitRating(Context context) {
        SharedPreferences data = context.getSharedPreferences("RATE_DATA", Context.MODE_PRIVATE);
        return data.getBoolean("CanShowExitRating", false);
    }

    /**
     * Shows at most once per more than 43200000 ms (12 hours), and only after at least 1200000 ms
     * (20 minutes) of counted time. For example, 1300000 ms counted and 13 hours since the last
     * showing give true. A true result records the current time, zeroes the timer and enables the
     * exit rating.
     */
    public static Boolean shouldShowRateDialog(Context context) {
        boolean shouldShow = false;

        if (PrefsHelper.isRateMsgEnabled(context)) {
            shouldShow = (PrefsHelper.getRateSpentTime(context) >= 1200000L
                    && (System.currentTimeMillis() - PrefsHelper.getLastShownTime(context)) > 43200000L) ? true : false;
            if (shouldShow) {
                PrefsHelper.addLastShownTime(context, System.currentTimeMillis());
                PrefsHelper.setRateSpentTime(context, 0);
                PrefsHelper.setCanShowExitRating(context, true);
            }
        }

        return shouldShow;
    }

    /**
     * A nested read of the same key, so a missing key yields 0. This timer is separate from the
     * CurrentSpentTime2 timer used by the big-sale check.
     */
    public static long getRateSpentTime(Context context) {
        SharedPreferences data = context.getSharedPreferences("RATE_DATA", Context.MODE_PRIVATE);
        return data.getLong("CurrentSpentTime", data.getLong("CurrentSpentTime", 0));
    }

    public static void setRateSpentTime(Context context, long value) {
        SharedPreferences.Editor data = context.getSharedPreferences("RATE_DATA", Context.MODE_PRIVATE).edit();
        data.putLong("CurrentSpentTime", value);
        data.commit();
    }

    /**
     * Reads, adds and writes CurrentSpentTime in RATE_DATA, growing the total that
     * shouldShowRateDialog tests.
     */
    public static void addRateSpentTime(Context context, long value) {
        SharedPreferences data = context.getSharedPreferences("RATE_DATA", Context.MODE_PRIVATE);
        SharedPreferences.Editor dataEdit = data.edit();
        dataEdit.putLong("CurrentSpentTime", data.getLong("CurrentSpentTime", 0) + value);
        dataEdit.commit();
    }

    /**
     * value 1 counts a like and 2 a dislike, and any value is stored as SatisfactionStatus.
     * Prompts stop once dislikes reach 2 or likes and dislikes together reach 3. For example, one
     * like then one dislike leaves prompts on, and a second dislike turns them off.
     */
    public static void recordSatisfaction(Context context, int value) {
        SharedPreferences userData = context.getSharedPreferences("RATE_DATA", Context.MODE_PRIVATE);
        SharedPreferences.Editor data = userData.edit();
        data.putInt("SatisfactionStatus", value);
        if (value == 1) {
            data.putInt("LikeAppCount", userData.getInt("LikeAppCount", 0) + 1);
        }

        if (value == 2) {
            data.putInt("DidNotLikeAppCount", userData.getInt("DidNotLikeAppCount", 0) + 1);
        }

        // The counts are committed first, so these reads include this call's like or dislike. The
        // sum test already covers three likes on its own.
        data.commit();
        if (userData.getInt("DidNotLikeAppCount", 0) >= 2 ||
                userData.getInt("LikeAppCount", 0) >= 3 ||
                (userData.getInt("DidNotLikeAppCount", 0) + userData.getInt("LikeAppCount", 0)) >= 3) {
            // Written on the same editor, which the second commit below saves. Nothing in this
            // method sets the flag back to true.
            data.putBoolean("CanShowRateMSG", false);
        }

        data.commit();
    }

    /**
     * thisContext must be an Activity because its layout inflater is used. showExit true builds
     * the store-rating dialog, and false builds the feedback dialog with a text field. Both close
     * on an outside touch and use a transparent window background.
     */
    public static void showRatingOrExitDialog(Context thisContext, Boolean showExit) {
        CustomToast toast = new CustomToast(thisContext);
        final Context context = thisContext;

        if (showExit) {
            final AlertDialog builder = new AlertDialog.Builder(thisContext).create();
            View sheetView = ((Activity) thisContext).getLayoutInflater().inflate(R.layout.custom_dialog_exit, null);

            TextView title = (TextView) sheetView.findViewById(R.id.custom_dialog_title);
            JustifyTextView message = (JustifyTextView) sheetView.findViewById(R.id.custom_dialog_message);
            Button btn1 = (Button) sheetView.findViewById(R.id.custom_dialog_btn1);
            Button btn2 = (Button) sheetView.findViewById(R.id.custom_dialog_btn2);
            Button btn3 = (Button) sheetView.findViewById(R.id.custom_dialog_btn3);
            ImageView image = (ImageView) sheetView.findViewById(R.id.custom_dialog_image);

            image.setImageResource(R.drawable.alert_img_star);
            title.setText("ارسال نظر");
            message.setPlainText("ما برای بهبود کارایی و افزایش کیفیت نهایت تلاشمان را خواهیم کرد.\nلطفا با امتیاز دادن و نظرات انرژی بخش خود ما را در این راه یاری نمایید.");
            btn1.setText("امتیاز دادن");
            btn2.setText("بعدا");
            btn3.setVisibility(View.GONE);

            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    builder.dismiss();

                    // MYKET and GOLDENMYKET use the myket comment URI, and IRANAPPS, GOOGLEPLAY
                    // and CHARKHONEH have their own branches. Every other store, MAIN included,
                    // goes to the bazaar intent. A successful launch turns off further rate
                    // prompts, except in the CHARKHONEH branch, which leaves the flag unchanged.
                    if (PrefsHelper.getCurrentStore() != Market.MYKET && PrefsHelper.getCurrentStore() != Market.GOLDENMYKET) {
                        if (PrefsHelper.getCurrentStore() == Market.IRANAPPS) {
                            try {
                                // The IRANAPPS branch uses an explicit package and a comment URI.
                                // Any exception while starting shows the warning toast.
                                Intent i = new Intent("android.intent.action.VIEW");
                                i.setPackage("ir.tgbs.android.iranapp");
                                i.setData(Uri.parse("iranapps://app/" + context.getPackageName() + "?a=comment&r=5"));
                                context.startActivity(i);
                                PrefsHelper.setCanShowRateMsg(context, false);
                            } catch (Exception e) {
                                toast.showToast(context, "ایران اپس بر روی دستگاه شما نصب نمی باشد!", "warning");
                            }
                        } else if (PrefsHelper.getCurrentStore() == Market.GOOGLEPLAY) {
                            // First targets the Play Store package explicitly. If nothing
                            // resolves, the same market URI is sent to any handler, and the
                            // warning shows only if that also fails.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
                            intent.setPackage("com.android.vending");

                            if (intent.resolveActivity(context.getPackageManager()) != null) {
                                context.startActivity(intent);
                                PrefsHelper.setCanShowRateMsg(context, false);
                            } else {
                                try {
                                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                                    PrefsHelper.setCanShowRateMsg(context, false);
                                } catch (ActivityNotFoundException exception) {
                                    toast.showToast(context, "گوگل پلی بر روی دستگاه شما نصب نمی باشد!", "warning");
                                }
                            }
                        } else if (PrefsHelper.getCurrentStore() == Market.CHARKHONEH) {
                            try {
                                // No package is set, so any handler of this URI may open it, and a
                                // missing handler shows the warning.
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse("charkhoneh://comment?q=" + context.getPackageName()));
                                context.startActivity(i);
                            } catch (ActivityNotFoundException exception) {
                                toast.showToast(context, "چارخونه بر روی دستگاه شما نصب نمی باشد!", "warning");
                            }
                        } else {
                            // Uses ACTION_EDIT on the bazaar details URI, aimed at that store's
                            // package.
                            Intent rootIntent = new Intent(Intent.ACTION_EDIT);
                            rootIntent.setData(Uri.parse("bazaar://details?id=" + context.getPackageName()));
                            rootIntent.setPackage("com.farsitel.bazaar");

                            // resolveActivity is checked before starting, so a missing handler
                            // shows the warning instead of throwing.
                            if (rootIntent.resolveActivity(context.getPackageManager()) != null) {
                                context.startActivity(rootIntent);
                                PrefsHelper.setCanShowRateMsg(context, false);
                            } else {
                                toast.showToast(context, "بازار بر روی دستگاه شما نصب نمی باشد!", "warning");
                            }
                        }
                    } else {
                        try {
                            // Any exception while starting, such as no handler, shows the warning
                            // and leaves rate prompts on.
                            String url = "myket://comment?id=" + context.getPackageName();
                            Intent i = new Intent();
                            i.setAction(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            context.startActivity(i);
                            PrefsHelper.setCanShowRateMsg(context, false);
                        } catch (Exception e) {
                            toast.showToast(context, "مایکت بر روی دستگاه شما نصب نمی باشد!", "warning");
                        }
                    }
                }
            });

            btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    builder.dismiss();
                }
            });

            builder.setCanceledOnTouchOutside(true);
            builder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            builder.setView(sheetView);
            builder.show();
        } else {
            // Uses the custom_dialog_rate layout, which must contain the edit text read when
            // sending.
            final AlertDialog builder = new AlertDialog.Builder(thisContext).create();
            View sheetView = ((Activity) thisContext).getLayoutInflater().inflate(R.layout.custom_dialog_rate, null);

            TextView title = (TextView) sheetView.findViewById(R.id.custom_dialog_title);
            JustifyTextView message = (JustifyTextView) sheetView.findViewById(R.id.custom_dialog_message);
            Button btn1 = (Button) sheetView.findViewById(R.id.custom_dialog_btn1);
            Button btn2 = (Button) sheetView.findViewById(R.id.custom_dialog_btn2);
            ImageView image = (ImageView) sheetView.findViewById(R.id.custom_dialog_image);
            final EditText input = (EditText) sheetView.findViewById(R.id.custom_dialog_editText);

            image.setImageResource(R.drawable.alert_img_survey);
            title.setText("ارسال نظر");
            message.setPlainText("کاربر گرامی، از اینکه نتوانستیم رضایت شما را جلب کنیم متاسفیم.\nلطفا با ارسال نظرات، انتقادات و پیشنهادات خود ما را در ارتقاء و بهبود برنامه یاری نمایید.");
            btn1.setText("ارسال");
            btn2.setText("بعدا");

            // A message that is blank after trimming keeps the dialog open and shows a warning.
            // Otherwise the untrimmed text is stored as RatingMSG before the task starts, because
            // the task reads it back from preferences.
            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (input.getText().toString().trim().equals("")) {
                        toast.showToast(context, "لطفا ابتدا پیغام خود را وارد نمایید.", "warning");
                    } else {
                        builder.dismiss();
                        PrefsHelper.setRatingMsg(context, input.getText().toString());
                        new SendMessageTask(context).execute();
                    }
                }
            });

            btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    builder.dismiss();
                }
            });

            builder.setCanceledOnTouchOutside(true);
            builder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            builder.setView(sheetView);
            builder.show();
        }

    }

    /**
     * Sends the stored feedback over the channel on a background thread and reports the outcome as
     * a toast. resultCode starts at 1, and doInBackground sets it to 2 when sent, 3 when rejected,
     * and 1, 0, 4 or 8 for an ApiException depending on its message. onPostExecute reads the code
     * afterwards on the main thread.
     */
    private static class SendMessageTask extends AsyncTask<Void, Void, Void> {
        private Context context;
        private ProgressDialog progressDialog;
        int resultCode = 1;

        public SendMessageTask(Context context) {
            this.context = context;
        }


        @Override
        protected Void doInBackground(Void... voids) {
            ExamServiceClient client = new ExamServiceClient(ApiConfig.getChannel());
            try {
                // The stored message is cleared only on success, so a failed send keeps it in
                // RATE_DATA.
                Boolean result = client.submitComment(PrefsHelper.getRatingMsg(context));
                if (result) {
                    resultCode = 2;
                    PrefsHelper.setRatingMsg(context, "");
                } else {
                    resultCode = 3; // failed
                }
            } catch (ApiException apiException) {
                // Checks the exception message by substring, in this order. A message that matches
                // none leaves resultCode at 1, and any other exception is printed and also leaves
                // 1.
                if (apiException.getMessage().contains("refused")) {
                    resultCode = 1;
                } else if (apiException.getMessage().contains("Unauthorized")) {
                    resultCode = 0;
                } else if (apiException.getMessage().contains("expired")) {
                    resultCode = 4;
                } else if (apiException.getMessage().contains("timed out")) {
                    resultCode = 8;
                }
            } catch (Exception e) {
                System.out.println("Exception occurred: " + e.getMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            CustomToast toast = new CustomToast(context);

            // Every code other than 2 shows the same warning, and 2 shows the success toast.
            if (resultCode == 0 || resultCode == 1) {
                toast.showToast(context, "خطایی رخ داده است. لطفا بعدا تلاش نمایید.", "warning");
            } else if (resultCode == 2) {
                toast.showToast(context, "پیغام شما ارسال شد. با تشکر", "okey");
            } else if (resultCode == 3 || resultCode == 4 || resultCode == 8) {
                toast.showToast(context, "خطایی رخ داده است. لطفا بعدا تلاش نمایید.", "warning");
            }

            // Closes the progress dialog from onPreExecute once the toast has been posted.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Back and outside touches cannot cancel this dialog, so it stays until onPostExecute
            // dismisses it.
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("در حال ارسال پیام...");
            progressDialog.show();
        }
    }

}
