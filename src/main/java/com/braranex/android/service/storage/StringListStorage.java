/*
 * Saves and loads lists of strings as text files in app-private storage, one line per entry and
 * one file per object name and user. The username is read once, at construction, so file names
 * stay tied to the user logged in then. The instance is held in a ServiceSingleton registered with
 * logoutPreloginEvents. Saving replaces the whole file, and loading returns an empty or partial
 * list instead of throwing.
 */
package com.braranex.android.service.storage;

import android.content.Context;

import com.braranex.android.service.ServiceManager;
import com.braranex.android.service.ServiceSingleton;
import com.braranex.android.service.auth.BhtvLoginService;
import com.braranex.android.util.AppLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class StringListStorage {

    private static final String logTag = StringListStorage.class.getSimpleName();

    private final Context context;
    private final String userSuffix;

    public StringListStorage() {
        this.context = ServiceManager.getAppContext();

        // file names are made per user
        this.userSuffix = BhtvLoginService.SINGLETON.get().getUsername();
    }

    /**
     * Example: object name "favorites" for username "u1" gives "favorites-u1.txt".
     */
    private String fileName (String objectName) {
        return objectName + "-" + userSuffix + ".txt";
    }

    /**
     * If the string contains a line separator, it is saved as several lines, and loadString
     * returns only the first.
     */
    public boolean saveString(String objectName, String stringToSave){
        ArrayList<String> stringToSaveArray = new ArrayList<String>();
        stringToSaveArray.add(stringToSave);
        return saveStringList(objectName, stringToSaveArray);
    }

    public boolean saveStringList(String objectName, ArrayList<String> stringListToSave){
        String name = fileName(objectName);
        boolean success = true;
        BufferedWriter bufferedWriter = null;
        try {
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(
                    context.openFileOutput(name,0)));
            for (String stringToSave : stringListToSave){
                // Each entry ends with the platform line separator, which readLine in
                // loadStringList recognizes, so the lines read back match the entries.
                String entry = stringToSave + System.getProperty("line.separator");
                bufferedWriter.write(entry);
            }
            bufferedWriter.flush();
            bufferedWriter.close();
        } catch (Throwable t) {
            AppLog.logException(logTag, "Error while writing file " + name, t);
            success = false;
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e) {
                    AppLog.error(logTag, "Error while closing bufferedWriter " + e);
                }
            }
        }
        return success;
    }

    public ArrayList<String> loadStringList(String objectName) {
        ArrayList<String> restoredStringList = new ArrayList<String>();
        String name = fileName(objectName);
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(
                    new InputStreamReader(context.openFileInput(name)));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                restoredStringList.add(line);
            }
            bufferedReader.close();
        } catch (FileNotFoundException e) {
            AppLog.warn(logTag, "File not found :", name);
        } catch (Throwable t) {
            AppLog.logException(logTag, "Error while reading file " + name, t);
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    AppLog.error(logTag, "Error while closing bufferedReader " + e);
                }
            }
        }
        AppLog.info(logTag, "restoreStringList() objectName=", objectName, ", stringList=", restoredStringList);
        return restoredStringList;
    }

    /**
     * Returns the first saved line, or null when no lines were saved or the file is missing.
     */
    public String loadString(String objectName){
        ArrayList<String> stringToRestoreArray = loadStringList(objectName);
        String stringToRestore = null;
        if (stringToRestoreArray != null && stringToRestoreArray.size() > 0){
            stringToRestore = stringToRestoreArray.get(0);
        }
        return stringToRestore;
    }

    public static final ServiceSingleton<StringListStorage> instance = new ServiceSingleton<StringListStorage>(StringListStorage.class,
            ServiceSingleton.logoutPreloginEvents);
}
