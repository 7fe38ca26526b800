/*
 * Keeps account data and cached JSON results in static fields, mirrored in the private preferences
 * file "buaahelper". initialize must be called with the Application before any setter, because it
 * stores the Application that saveInTheLocal needs. It also reloads every field from the file and
 * leaves null for keys never saved. Each setter updates its field and commits the value at once,
 * and the class and grade getters parse the cached JSON with Gson on every call.
 */
package com.example.buaahelper.Information;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.example.buaahelper.Tools.generalClass;
import com.google.gson.Gson;

public  class userInformation {
    /**
     * All state is static, so every caller shares one copy, although initialize itself is an
     * instance method.
     */
    private static String keyOfJiaoWu;
    private static String keyOfGateway;
    private static String userIdOfJiaoWu;
    private static String userIdOfGateway;
    private static String term;

    /**
     * Raw JSON strings as passed to the setters; parsing happens only in the getters.
     */
    private static String tempOfClass;
    private static String tempOfGrade;

    private static Application application;
    private static final String NAME = "buaahelper";

    public static void setTempOfGrade(String gradeOfReturn){
        tempOfGrade = gradeOfReturn;
        saveInTheLocal("grade", gradeOfReturn);
    }

    /**
     * Returns null when nothing is cached; otherwise it parses the JSON into
     * generalClass.gradeOfReturn and returns only its data array, building a new object graph on
     * each call.
     */
    public static generalClass.data_grade[] getGrade(){
        if (tempOfGrade == null) {
            return null;
        } else {
            Gson gson = new Gson();
            generalClass.gradeOfReturn Grades = gson.fromJson(tempOfGrade, generalClass.gradeOfReturn.class);
            return Grades.data;
        }
    }

    public static String getVersion(Context context) {
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = info.versionName;

        return version;
    }

    public static void setTempOfClass(String classOfreturn){
        tempOfClass = classOfreturn;
        saveInTheLocal("class", classOfreturn);
    }

    public static generalClass.data_vector[] getTempOfClass(){
        if (tempOfClass == null) {
            return null;
        } else {
            Gson gson = new Gson();
            generalClass.classOfReturn classes = gson.fromJson(tempOfClass, generalClass.classOfReturn.class);
            return classes.data;
        }
    }

    /**
     * The id and key are committed together in one edit, and the term in a second, separate
     * commit.
     */
    public static void setUserIdAndKeyOfJiaoWu(String Id, String key, String newTerm){
        userIdOfJiaoWu = Id;
        keyOfJiaoWu = key;
        term = newTerm;

        saveInTheLocal("account_jiaowu", Id, "key_jiaowu", key);
        saveInTheLocal("term", term);
    }

    /**
     * The order is fixed: index 0 is the id, 1 the key and 2 the term, and an entry is null if it
     * was never set or loaded.
     */
    public static String[] getUserIdAndKeyOfJiaoWu(){
        String[] array = {
                userIdOfJiaoWu,
                keyOfJiaoWu,
                term
        };
        return array;
    }

    public static void setUserIdAndKeyOfGateway(String Id, String key){
        userIdOfGateway = Id;
        keyOfGateway = key;

        saveInTheLocal("account_gateway", Id, "key_gateway", key);
    }

    public static String[] getUserIdAndKeyOfGateway(){
        String[] array = {
                userIdOfGateway,
                keyOfGateway
        };
        return array;
    }

    private static void saveInTheLocal(String key, String value) {
        SharedPreferences sharedPreferences= application.getSharedPreferences(
                NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();//获取编辑器
        editor.putString(key, value);
        editor.commit();//提交修改
    }

    /**
     * Writes both pairs through one editor so they land in a single commit.
     */
    private static void saveInTheLocal(String key1, String value1, String key2, String value2) {
        SharedPreferences sharedPreferences= application.getSharedPreferences(
                NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();//获取编辑器
        editor.putString(key1, value1);
        editor.putString(key2, value2);
        editor.commit();//提交修改
    }

    private String getTheLocal(String key) {
        SharedPreferences sharedPreferences= application.getSharedPreferences(
                NAME, Context.MODE_PRIVATE);
        // The null default means a missing key leaves its field null, which getGrade and
        // getTempOfClass then report as null.
        String value = sharedPreferences.getString(key, null);
        return value;
    }

    public void initialize(Application app){
        // Must come before the loads below, since getTheLocal reads through application.
        application = app;
        userIdOfGateway = getTheLocal("account_gateway");
        keyOfGateway = getTheLocal("key_gateway");

        userIdOfJiaoWu = getTheLocal("account_jiaowu");
        keyOfJiaoWu = getTheLocal("key_jiaowu");

        term = getTheLocal("term");

        tempOfClass= getTheLocal("class");
        tempOfGrade = getTheLocal("grade");
    }
}
