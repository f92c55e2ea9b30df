/*
 * A background thread that unpacks one downloaded package, chosen by the city id of a
 * DownloadInfo, and moves its contents into place. The constructor derives the zip path and the
 * target folder. run checks that the zip exists and hands it to the base-package, voice-package or
 * map-package routine. Map and base packages are first extracted into a "<cityId>temp/" folder
 * beside the zip. Their top-level folders are then moved into the live location while
 * operMapCallBack is told which packages were removed and added. On success the zip is deleted,
 * the queue entry is cleared and "unzip_done" is broadcast; an IOException instead goes to
 * zipError.
 */
package com.common.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.common.CommonApplication;
import com.common.beans.DownloadInfo;
import com.common.db.DownloadOperDb;
import com.common.file.FileUtil;
import com.common.utils.CommonConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 处理压缩包文件
 */
public class UnZipMapPackageThread extends Thread {

    // 城市Id
    private int cityId = -1;

    // 本地路径
    private String unZipTempPath,zipFilePath,unZipPath;

    private DownloadInfo downloadInfo;

    private Context context;

    /**
     * Builds the zip path from the city id and its recorded package version. Example: city 101
     * with version "3" gives the zip folder followed by "101_3.zip". Voice packages drop the
     * version.
     */
    public UnZipMapPackageThread(Context context, DownloadInfo downloadInfo) {

        // 设置路径
        this.context = context;
        this.downloadInfo = downloadInfo;
        this.cityId = downloadInfo.getCityId();
        String version = DownloadMapUtils.getDownloadMapPackageVersion(downloadInfo.getCityId());
        this.zipFilePath = DownloadMapUtils.getZipFolderPath()+downloadInfo.getCityId()+"_"+version+".zip";
        if (DownloadMapUtils.isTTSId(cityId)) {
            // DownloadTTSService saves a voice package as "<ttsId>.zip"
            this.zipFilePath = DownloadMapUtils.getZipFolderPath() + cityId + ".zip";
        }
        // The map routine appends folder names directly to unZipPath, so this path is expected to
        // end with a separator.
        this.unZipPath  = DownloadMapUtils.get0FolderPath();

    }

    @Override
    public void run() {

        File checkFile = new File(zipFilePath);

        // Without a zip there is nothing to unpack, so the error state and broadcast are sent and
        // no files are touched.
        if (!checkFile.exists()) {
            // 压缩包不存在 处理错误
            zipError();
            return;
        }else{
           // The base-package id is checked first, then voice ids; every other id is treated as a
           // map package.
           if(cityId == CommonConstant.BASEPACKAGE_ID){
               // 基础包解压处理
               unZipBasePackage(checkFile);
           }else{
               if(DownloadMapUtils.isTTSId(cityId)){
                   // 语音包解压识别
                   unZipTTS(checkFile);
               }else{
                   unZipMapPackage(checkFile);
               }
           }
        }
    }

    /**
     * 解压缩包处理错误的情况
     */
    public void zipError() {
        // the package's row shows "Decompress error" (12); views change on the main thread
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Voice ids are tracked in the voice download queue and all other ids in the map
                // queue, so the error state has to go to the matching one.
                if (DownloadMapUtils.isTTSId(cityId)) {
                    DownloadTTSUtils.changeDownloadQueueState(cityId, 12);
                } else {
                    DownloadQueueUtils.changeDownloadQueueState(cityId, 12);
                }
                DownloadMapUtils.sendBroadCast(cityId, CommonConstant.UNZIP_ERROR);
            }
        });
    }

    public void unZipContinent(File zipFilePath) {

    }

    /**
     * 解压缩TTS
     */
    public void unZipTTS(File zipFilePath) {
        // Voice packages are extracted straight into the voice folder, with no temp stage. On
        // failure the zip is kept and the queue and list entries are left in place.
        try {
            FileUtil.unZipFiles(zipFilePath, DownloadTTSUtils.getTTSFolderPath());
        } catch (IOException e) {
            e.printStackTrace();
            zipError();
            return;
        }
        // Only after a successful extraction is the zip removed and the voice item taken off both
        // the queue and the voice list.
        zipFilePath.delete();
        DownloadTTSUtils.deleteDownloadQueue(cityId);
        DownloadTTSUtils.removeTTSItem(cityId);
        DownloadMapUtils.sendBroadCast(cityId, "unzip_done");
    }

    /**
     * 基础包解压处理
     */
    public void unZipBasePackage(File checkFile) {

        // A temp folder left from an earlier run is removed first. The copy loop below never
        // overwrites existing files, so leftovers would otherwise be kept in place of the new
        // contents.
        unZipTempPath  = DownloadMapUtils.getZipFolderPath() + cityId + "temp/";
        File file = new File(unZipTempPath);
        if (file.exists()) {
            FileUtil.delFolder(unZipTempPath);
        }
        try {
            ZipFile zipFile = new ZipFile(checkFile);
            // 返回 ZIP 文件 的 集合
            Enumeration<? extends ZipEntry> enumeration = zipFile.entries();
            while (enumeration.hasMoreElements()) {
                ZipEntry entry = enumeration.nextElement();

                // zip 压缩文件 ，目录 和 文件 的名称
                String entryName = entry.getName();
                if (entry.isDirectory()) {
                    // 文件夹是条目
                    String path = unZipTempPath + "/" + entryName;
                    File entryFile = new File(path);
                    entryFile.mkdirs();
                    continue;
                }
                InputStream in = zipFile.getInputStream(entry);

                String path = unZipTempPath + entry.getName();
                File entryFile = new File(path);
                // skip entries that would land outside the temp folder
                if (!entryFile.getCanonicalPath().startsWith(file.getCanonicalPath() + File.separator)) {
                    in.close();
                    continue;
                }
                // The temp folder starts empty, so this check only skips a second entry with the
                // same path; the first such entry is the one that is kept.
                if (!entryFile.exists()) {
                    File parentFile = entryFile.getParentFile();
                    if (!parentFile.exists()) {  //路径不存在时，创建路径
                        parentFile.mkdirs();
                    }
                    OutputStream out = new FileOutputStream(entryFile);
                    // Copies in 1024-byte chunks until read returns -1 at the end of the entry.
                    byte[] buffer = new byte[1024];
                    int readLength;
                    while ((readLength = in.read(buffer)) > 0) {
                        out.write(buffer, 0, readLength);
                    }
                    in.close();
                    out.close();
                }
            }

            // The zip is deleted as soon as every entry has been extracted, before the files are
            // moved into place.
            checkFile.delete();
            // The base package is expected to hold top-level folders named "1" and "9". Each is
            // moved under the base package path, and the existing "9" folder is deleted first so
            // that the new one can take its place.
            File oldFile = new File(DownloadMapUtils.getBasePackagePath()+"/9");
            File newFile = new File(DownloadMapUtils.getBasePackagePath()+"/1");
            if(file.exists()){
                File[] files = file.listFiles();
                if(files!=null){
                    for(int i=0;i<files.length;i++){
                        if(files[i].getName().equals("1")){
                            files[i].renameTo(newFile);
                        }else if(files[i].getName().equals("9")){
                            if(oldFile.exists()){
                                FileUtil.delFolder(DownloadMapUtils.getBasePackagePath()+"/9");
                            }
                            files[i].renameTo(oldFile);
                        }
                    }
                }
                // This delete only succeeds on an empty folder, so anything that was not moved out
                // stays until delFolder removes the temp folder below.
                file.delete();
            }
            // Reports the base package to the callback as added, using id 0.
            if(CommonApplication.operMapCallBack!=null){
                CommonApplication.operMapCallBack.AddRemovePackage(0,true);
            }
            FileUtil.delFolder(unZipTempPath);
        } catch (IOException e) {
            e.printStackTrace();
            zipError();
            return;
        }
        // These clean-up steps run only when extraction finished without an IOException.
        DownloadQueueUtils.deleteDownloadQueue(cityId);
        DownloadOperDb.getInstance().deleteDownloadData(cityId);
        DownloadMapUtils.sendBroadCast(cityId,"unzip_done");
    }

    /**
     * 地图包解压处理
     */
    public void unZipMapPackage(File checkFile) {
        // Same extraction as the base package. The zip's top-level folders here are named by
        // numeric package id, and each one becomes a folder under unZipPath.
        this.unZipTempPath =  DownloadMapUtils.getZipFolderPath() + cityId + "temp/";
        File file = new File(unZipTempPath);
        if (file.exists()) {
            FileUtil.delFolder(unZipTempPath);
        }
        try {
            ZipFile zipFile = new ZipFile(checkFile);
            // 返回 ZIP 文件 的 集合
            Enumeration<? extends ZipEntry> enumeration = zipFile.entries();
            while (enumeration.hasMoreElements()) {
                ZipEntry entry = enumeration.nextElement();
                // zip 压缩文件 ，目录 和 文件 的名称
                String entryName = entry.getName();
                if (entry.isDirectory()) {
                    // 文件夹是条目
                    String path = unZipTempPath + "/" + entryName;
                    File entryFile = new File(path);
                    entryFile.mkdirs();
                    continue;
                }
                InputStream in = zipFile.getInputStream(entry);

                String path = unZipTempPath + entry.getName();
                File entryFile = new File(path);
                // skip entries that would land outside the temp folder
                if (!entryFile.getCanonicalPath().startsWith(file.getCanonicalPath() + File.separator)) {
                    in.close();
                    continue;
                }
                if (!entryFile.exists()) {
                    File parentFile = entryFile.getParentFile();
                    if (!parentFile.exists()) {  //路径不存在时，创建路径
                        parentFile.mkdirs();
                    }
                    OutputStream out = new FileOutputStream(entryFile);
                    byte[] buffer = new byte[1024];
                    int readLength;
                    while ((readLength = in.read(buffer)) > 0) {
                        out.write(buffer, 0, readLength);
                    }
                    in.close();
                    out.close();
                }
            }

            checkFile.delete();
            // listFiles returns null when the temp folder was never created. The method then
            // returns before the queue clean-up and the broadcast below.
            File[] files = new File(unZipTempPath).listFiles();
            if(files==null){
                return;
            }
            // the list is backed by the array, so sorting it also sorts files
            List<File> listFiles = Arrays.asList(files);
            try {
                // Sorts by numeric name so that packages are installed in ascending id order.
                // Example: names "12", "3" and "100" become 3, 12, 100. A non-numeric name makes
                // parseInt throw; the empty catch swallows it and leaves the order unspecified.
                Collections.sort(listFiles, new Comparator<File>() {
                    @Override
                    public int compare(File file1, File file2) {
                        return Integer.parseInt(file1.getName()) - Integer.parseInt(file2.getName());
                    }
                });
            }catch (Exception ex){

            }
            new File(unZipPath).mkdirs();
            for(int i=0;i<listFiles.size();i++){
                File newFile = files[i];
                String name = newFile.getName();
                File oldFile = new File(unZipPath+name);
                int oldCityId = Integer.parseInt(name);
                // Replacing an installed package deletes the old folder, reports its removal,
                // moves the new folder in and reports it as added. With no callback registered,
                // the installed package stays as it is and the new copy is thrown away with the
                // temp folder.
                if(oldFile.exists()){
                    if(CommonApplication.operMapCallBack!=null){
                        FileUtil.delFolder(oldFile.getPath());
                        CommonApplication.operMapCallBack.AddRemovePackage(oldCityId,false);
                        newFile.renameTo(oldFile);
                        CommonApplication.operMapCallBack.AddRemovePackage(oldCityId,true);
                        newFile.delete();
                    }
                }else {
                    // A package that is not installed yet is moved in, and reported only if a
                    // callback is registered.
                    newFile.renameTo(oldFile);
                    if(CommonApplication.operMapCallBack!=null){
                        CommonApplication.operMapCallBack.AddRemovePackage(oldCityId,true);
                    }
                    newFile.delete();
                }
            }
            // Removes the temp folder together with anything that was not moved into place.
            FileUtil.delFolder(unZipTempPath);
        } catch (IOException e) {
            e.printStackTrace();
            zipError();
            return;
        }
        // These clean-up steps are reached only when extraction and moving finished without an
        // IOException and the temp folder existed.
        DownloadQueueUtils.deleteDownloadQueue(cityId);
        DownloadOperDb.getInstance().deleteDownloadData(cityId);
        DownloadMapUtils.sendBroadCast(cityId,"unzip_done");

    }


}
