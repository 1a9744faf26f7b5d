/*
 * Thin wrapper over one SharedPreferences instance, either passed in or taken as the context's
 * default preferences. Values are written one key at a time with a synchronous commit and read
 * back with fixed defaults.
 */
package cn.ralrotra.client703021.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 *
 * 主要是对SharedPreferences的一些操作
 *
 */
public final class SPUtil {

    private final SharedPreferences sharedPreferences;

    public SPUtil(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    public SPUtil(Context context) {
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * 将指定名称写入到配置文件中，如string类型
     * @param name
     * @param value
     */
    public void setValue2SP(String name,String value){
        // Each setter opens its own editor and commits at once. A write is therefore persisted
        // before the method returns, but several writes are never grouped into one commit.
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putString(name, value);
        editor.commit();
    }
    /**
     * 将指定名称写入到配置文件中，如boolean类型
     * @param name
     * @param value
     */
    public void setValue2SP(String name,boolean value){
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putBoolean(name, value);
        editor.commit();
    }
    /**
     * 将指定名称写入到配置文件中，如int类型
     * @param name
     * @param value
     */
    public void setValue2SP(String name,int value){
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putInt(name, value);
        editor.commit();
    }

    /**
     * SharedPreferencesName
     */
    public static String getSharedPreferencesName(String sharedPreferencesName) {
        // Returns its argument unchanged; it reads no preferences.
        return sharedPreferencesName;
    }

    public void setString(String name, String value) {
        setValue2SP(name, value);
    }

    public void setInt(String name, int value) {
        setValue2SP(name, value);
    }

    public void setBoolean(String name, boolean value) {
        setValue2SP(name, value);
    }

    public String getString(String name) {
        // Missing keys read as "", false or 0, so a stored empty value cannot be told apart from
        // an absent one.
        return sharedPreferences.getString(name, "");
    }

    public boolean getBoolean(String name) {
        return sharedPreferences.getBoolean(name, false);
    }

    public Integer getInt(String name) {
        // The int is boxed into an Integer and is never null, since the default is 0.
        return sharedPreferences.getInt(name, 0);
    }

    public static class SharedPreferencesNamNotFoundException extends RuntimeException {

        public SharedPreferencesNamNotFoundException() {
            super("配置文件未找到!");
        }

    }
}
