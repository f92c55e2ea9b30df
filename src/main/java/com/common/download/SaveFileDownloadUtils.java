/*
 * Keeps a per-app JSON record of downloaded map packages, with one file per known package name
 * under the download folder. addFileDownloadInfo and deleteFileDownloadInfo each read the running
 * app's record and parse it with Gson into an ApkDownloadMapInfo, starting an empty record when
 * nothing is read. They then change its list of MapDownloadFileInfo entries, keyed by city id, and
 * rewrite the whole file through writeDownloadJson. getOtherApkDownloadMap only reads: it collects
 * the records written by the three other known apps. Reads and writes both pick the file name by
 * switching on a package name.
 */
package com.common.download;

import android.text.TextUtils;
import android.util.Log;

import com.common.CommonApplication;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.LinkedList;
import java.util.List;

/**
 * Json方式保存文件下载信息(可扩展在其他应用里储存)
 */
public class SaveFileDownloadUtils {

    /**
     * Returns the records of the three known apps other than the running one, in a fixed order for
     * each case. A running package name that matches no case returns an empty list. A missing
     * record file makes readDownloadJson return an empty string, which Gson parses to null, so
     * that app is simply left out.
     */
    public static List<ApkDownloadMapInfo> getOtherApkDownloadMap() {
        List<ApkDownloadMapInfo>mapDownloadFileInfos = new LinkedList<>();
        Gson gson = new Gson();
        // The running app's package name chooses which three record files are read; the running
        // app's own file is never read here.
        switch (CommonApplication.mContext.getPackageName()) {
            case "com.synoria.trip":
                ApkDownloadMapInfo fileInfo = gson.fromJson(readDownloadJson("com.synoria.buz"), ApkDownloadMapInfo.class);
                ApkDownloadMapInfo fileInfo1 = gson.fromJson(readDownloadJson("com.synoria.worldlist"), ApkDownloadMapInfo.class);
                ApkDownloadMapInfo fileInfo2 = gson.fromJson(readDownloadJson("com.synoria.booking"), ApkDownloadMapInfo.class);
                if (fileInfo!=null) {
                    mapDownloadFileInfos.add(fileInfo);
                }
                if (fileInfo1!=null) {
                    mapDownloadFileInfos.add(fileInfo1);
                }
                if (fileInfo2!=null) {
                    mapDownloadFileInfos.add(fileInfo2);
                }
                break;
            case "com.synoria.worldlist":
                ApkDownloadMapInfo fileInfo3 = gson.fromJson(readDownloadJson("com.synoria.trip"), ApkDownloadMapInfo.class);
                ApkDownloadMapInfo fileInfo4 = gson.fromJson(readDownloadJson("com.synoria.booking"), ApkDownloadMapInfo.class);
                ApkDownloadMapInfo fileInfo5 = gson.fromJson(readDownloadJson("com.synoria.buz"), ApkDownloadMapInfo.class);
                if (fileInfo3!=null) {
                    mapDownloadFileInfos.add(fileInfo3);
                }
                if (fileInfo4!=null) {
                    mapDownloadFileInfos.add(fileInfo4);
                }
                if (fileInfo5!=null) {
                    mapDownloadFileInfos.add(fileInfo5);
                }
                break;
            case "com.synoria.booking":
                ApkDownloadMapInfo fileInfo6 = gson.fromJson(readDownloadJson("com.synoria.trip"), ApkDownloadMapInfo.class);
                ApkDownloadMapInfo fileInfo7 = gson.fromJson(readDownloadJson("com.synoria.worldlist"), ApkDownloadMapInfo.class);
                ApkDownloadMapInfo fileInfo8 = gson.fromJson(readDownloadJson("com.synoria.buz"), ApkDownloadMapInfo.class);
                if (fileInfo6!=null) {
                    mapDownloadFileInfos.add(fileInfo6);
                }
                if (fileInfo7!=null) {
                    mapDownloadFileInfos.add(fileInfo7);
                }
                if (fileInfo8!=null) {
                    mapDownloadFileInfos.add(fileInfo8);
                }
                break;
            case "com.synoria.buz":
                ApkDownloadMapInfo fileInfo9 = gson.fromJson(readDownloadJson("com.synoria.trip"), ApkDownloadMapInfo.class);
                ApkDownloadMapInfo fileInfo10 = gson.fromJson(readDownloadJson("com.synoria.worldlist"), ApkDownloadMapInfo.class);
                ApkDownloadMapInfo fileInfo11 = gson.fromJson(readDownloadJson("com.synoria.booking"), ApkDownloadMapInfo.class);
                if (fileInfo9!=null) {
                    mapDownloadFileInfos.add(fileInfo9);
                }
                if (fileInfo10!=null) {
                    mapDownloadFileInfos.add(fileInfo10);
                }
                if (fileInfo11!=null) {
                    mapDownloadFileInfos.add(fileInfo11);
                }
                break;
        }
        return mapDownloadFileInfos;
    }

    /**
     * Appends mapInfo to the running app's record unless an entry with the same city id is already
     * there. In that case nothing is written and only a log line is printed. Example: the record
     * holds cities 5 and 7; adding city 7 logs "exist…" and leaves the file as it is, while adding
     * city 9 rewrites the file with three entries.
     */
    public static void addFileDownloadInfo(MapDownloadFileInfo mapInfo) {
        String json = SaveFileDownloadUtils.readDownloadJson(CommonApplication.mContext.getPackageName());
        ApkDownloadMapInfo fileInfo = null;
        // An empty string means the file was missing, unreadable or empty, so parsing is skipped
        // and the record stays null.
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            fileInfo = gson.fromJson(json, ApkDownloadMapInfo.class);
        }
        // With no usable record, a new one is tagged with this app's package name so that the
        // first write still produces a complete record.
        if (fileInfo == null) {
            fileInfo = new ApkDownloadMapInfo();
            fileInfo.setPackageName(CommonApplication.mContext.getPackageName());
        }
        // The list can be null after parsing or construction; replacing it with an empty list lets
        // the scan and the add below run without null checks.
        if (fileInfo.getMapInfos() == null) {
            fileInfo.setMapInfos(new LinkedList<MapDownloadFileInfo>());
        }
        boolean add = false;
        // Linear scan by city id; the first match ends the search, so at most one entry per city
        // is ever added through this method.
        for (int i = 0; i < fileInfo.getMapInfos().size(); i++) {
            MapDownloadFileInfo info = fileInfo.getMapInfos().get(i);
            if (info.getCityId() == mapInfo.getCityId()) {
                add = true;
                break;
            }
        }
        // Only a new city causes a write; the full record is serialised again and replaces the
        // file's contents.
        if (!add) {
            fileInfo.getMapInfos().add(mapInfo);
            Gson gson = new Gson();
            String downloadJson = gson.toJson(fileInfo);
            SaveFileDownloadUtils.writeDownloadJson(downloadJson);
        } else {
            Log.i("!!@@","exist"+mapInfo.getTitle());
        }
    }

    /**
     * Removes the first entry with the given city id from the running app's record and rewrites
     * the file. If the city is not found, or no record exists yet, nothing is written and "not
     * find" is logged.
     */
    public static void deleteFileDownloadInfo(int cityId) {
        String json = SaveFileDownloadUtils.readDownloadJson(CommonApplication.mContext.getPackageName());
        ApkDownloadMapInfo fileInfo = null;
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            fileInfo = gson.fromJson(json, ApkDownloadMapInfo.class);
        }
        if (fileInfo == null) {
            fileInfo = new ApkDownloadMapInfo();
            fileInfo.setPackageName(CommonApplication.mContext.getPackageName());
        }
        if (fileInfo.getMapInfos() == null) {
            fileInfo.setMapInfos(new LinkedList<MapDownloadFileInfo>());
        }
        boolean delete = false;
        for (int i = 0; i < fileInfo.getMapInfos().size(); i++) {
            MapDownloadFileInfo info = fileInfo.getMapInfos().get(i);
            if (info.getCityId() == cityId) {
                // Removing by index and then breaking at once keeps the forward loop from skipping
                // the element that shifts into slot i; only the first match is removed.
                fileInfo.getMapInfos().remove(i);
                delete = true;
                break;
            }
        }
        if (delete) {
            Gson gson = new Gson();
            String downloadJson = gson.toJson(fileInfo);
            SaveFileDownloadUtils.writeDownloadJson(downloadJson);
            Log.i("!!@@","delete "+cityId);
        } else {
            Log.i("!!@@","not find  "+cityId);
        }
    }

    /**
     * 读取Json格式保存的文件下载信息
     */
    private static String readDownloadJson(String packageName) {
        String filePath = "";
        // Maps a package name to its record file name. An unrecognised name leaves filePath empty,
        // opening it throws FileNotFoundException, and the method falls through to return "".
        switch (packageName) {
            case "com.synoria.worldlist":
                filePath = DownloadMapUtils.getDownloadFilePath() + "map_download.json";
                break;
            case "com.synoria.booking":
                filePath = DownloadMapUtils.getDownloadFilePath() + "booking_download.json";
                break;
            case "com.synoria.trip":
                filePath = DownloadMapUtils.getDownloadFilePath() + "trip_download.json";
                break;
            case "com.synoria.buz":
                filePath = DownloadMapUtils.getDownloadFilePath() + "boobuz_download.json";
                break;
        }
        File fileJson = new File(filePath);
        InputStreamReader read = null;//考虑到编码格式
        try {
            // The file is decoded as UTF-8.
            read = new InputStreamReader(
                    new FileInputStream(fileJson), "utf-8");
            BufferedReader bufferedReader = new BufferedReader(read);
            StringBuilder stringBuilder = new StringBuilder();
            String lineTxt = null;
            // Each line is trimmed and joined with no separator, so a JSON file spread over
            // several lines is read back as one string.
            while ((lineTxt = bufferedReader.readLine()) != null) {
                stringBuilder.append(lineTxt.trim());
            }
            read.close();
            return stringBuilder.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Every failure, including a missing file, returns "", which the callers treat as "no
        // record yet".
        return "";
    }

    /**
     * 将文件下载信息保存成Json格式
     */
    private static void writeDownloadJson(String str) {
        // Writes only to the running app's own record file, so no caller can overwrite another
        // app's record through this class.
        FileOutputStream fos = null;
        String filePath = "";
        switch (CommonApplication.mContext.getPackageName()) {
            case "com.synoria.worldlist":
                filePath = DownloadMapUtils.getDownloadFilePath() + "map_download.json";
                break;
            case "com.synoria.booking":
                filePath = DownloadMapUtils.getDownloadFilePath() + "booking_download.json";
                break;
            case "com.synoria.trip":
                filePath = DownloadMapUtils.getDownloadFilePath() + "trip_download.json";
                break;
            case "com.synoria.buz":
                filePath = DownloadMapUtils.getDownloadFilePath() + "boobuz_download.json";
                break;
        }
        try {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
            fos = new FileOutputStream(file);
            // OutputStreamWriter without a charset uses the platform default, which is UTF-8 on
            // Android and so matches the UTF-8 reader above.
            BufferedWriter out = new BufferedWriter(new OutputStreamWriter(fos));
            out.write(str);
            // The flush moves the buffered text into fos before the finally block closes fos.
            // Closing fos alone does not empty the BufferedWriter, so without this step the file
            // could be left empty.
            out.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
