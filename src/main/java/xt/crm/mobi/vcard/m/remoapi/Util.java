/*
 * Helpers for calling the external card-recognition app's open API: the action and version
 * constants, the result-extra keys, an intent builder, a language mask built from preferences, and
 * a text-file reader.
 */
package xt.crm.mobi.vcard.m.remoapi;

import android.content.Intent;
import android.content.SharedPreferences;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import xt.crm.mobi.c.base.Ctrler;

public class Util {

    /** api action */
    public static final String API_ACTION = "com.intsig.camcard.api.OPENAPI_V2";
    /** 当前api版本 */
    public static final String CURRENT_OPENAPI_VERSION = "1.1";

    /**
     * Keys for the trimmed image path and the VCF text, read from the intent that the recognition
     * app returns.
     */
    public final static String EXTRA_TRIM_PATH = "result_trimed_image";
    public final static String EXTRA_VCF_RESULT = "result_vcf";
    
    /**
     * The intent carries app_key and app_id from ctrler system properties plus api_version "1.1";
     * callers add data and extras before starting it.
     */
    public static Intent createOpenApiIntent() {
    	
    	Ctrler ctrler = Ctrler.getInstance(null);
    	Intent intent = new Intent(API_ACTION);
        intent.setAction(API_ACTION);
        
        // pass appkey with result
        intent.putExtra("app_key", ctrler.getSystemProperty("app_key"));
        intent.putExtra("app_id", ctrler.getSystemProperty("app_id"));
        
        // pass current version with result
        intent.putExtra("api_version", CURRENT_OPENAPI_VERSION);
        
        return intent;
    }
    
    /**
     * The array order fixes the mask layout: entry i sets character i of the string that
     * getLanguageSetting returns.
     */
    public static final String[] SETTING_REG_LANGS = {
        "setting_language_english", // 0
        "setting_language_chinese_simple", // 1
        "setting_language_chinese_traditional", // 2
        "setting_language_japanese", // 3
        "setting_language_korean", // 4
        "setting_language_french", // 5
        "setting_language_spanish", // 6
        "setting_language_portuguese", // 7
        "setting_language_german", // 8
        "setting_language_italian", // 9
        "setting_language_dutch", // 10
        "setting_language_russia", // 11
        "setting_language_greek", // 12
        "setting_language_turkish", // 13
        "setting_language_swedish", // 14
        "setting_language_finnish", // 15
        "setting_language_danish", // 16
        "setting_language_norwegian", // 17
        "setting_language_hungarian", // 18
    };
    /**
     * Unset keys count as enabled, so empty preferences give nineteen '1' characters. With only
     * setting_language_chinese_simple set to false, the result is "1011111111111111111".
     */
    public static String getLanguageSetting(SharedPreferences sp) {
        StringBuilder sb = new StringBuilder();
        // generate language setting from preference
        for (int i = 0; i < SETTING_REG_LANGS.length; i++) {
            if (sp.getBoolean(SETTING_REG_LANGS[i], true)) {
                sb.append("1");
            } else {
                sb.append("0");
            }
        }
        return sb.toString();
    }
    
    
    /**
     * Reads the whole file in 1024-char chunks using the default charset. On a missing file or
     * read error it prints the stack trace and returns whatever was read so far, which is empty
     * when the file was not found. The reader is always closed in finally.
     */
    public static String readFile(String file) {
        StringBuilder sb = new StringBuilder();
        FileReader reader = null;
        try {
            reader = new FileReader(file);
            char[] buff = new char[1024];
            int len = 0;
            while ((len = reader.read(buff)) != -1) {
                sb.append(buff, 0, len);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }
    
}
