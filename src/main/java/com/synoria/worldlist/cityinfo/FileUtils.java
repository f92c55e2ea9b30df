package com.synoria.worldlist.cityinfo;

import com.synoria.utils.SynoriaApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Moves the map data between storages: copies a folder tree, and deletes files and folders.
 */
public class FileUtils {

    public interface CopyMapCallBack {
        void copySuccess();

        void copyCancel();
    }

    /**
     * Copies the folder src into target (created when missing). The copy stops as soon as the
     * storage change is called off (SynoriaApplication.isChangeStoragePosition turns false), and
     * the callback is told which of the two happened.
     */
    public static void copyMap(String src, String target, CopyMapCallBack callBack) throws IOException {
        // An IOException ends the copy without either callback. Files already copied stay at
        // target.
        boolean done = copy(new File(src), new File(target));
        if (callBack != null) {
            if (done) {
                callBack.copySuccess();
            } else {
                callBack.copyCancel();
            }
        }
    }

    private static boolean copy(File src, File target) throws IOException {
        // The flag is read again at every file and folder and between 64 KB chunks. Clearing it
        // stops the copy within one chunk.
        if (!SynoriaApplication.isChangeStoragePosition) {
            return false;
        }
        if (src.isDirectory()) {
            // An existing target folder is reused: same-named files are overwritten and other
            // files in it are kept.
            if (!target.exists() && !target.mkdirs()) {
                throw new IOException("cannot create " + target);
            }
            File[] children = src.listFiles();
            // An unreadable folder (listFiles null) is treated as empty and counts as copied.
            if (children != null) {
                for (File child : children) {
                    if (!copy(child, new File(target, child.getName()))) {
                        return false;
                    }
                }
            }
            return true;
        }
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                if (!SynoriaApplication.isChangeStoragePosition) {
                    // The finally block still closes both streams, and the partly written file
                    // stays at target.
                    return false;
                }
                out.write(buf, 0, n);
            }
        } finally {
            out.close();
            in.close();
        }
        return true;
    }

    /** Copies the file src to target (replacing it). */
    public static void copyFile(File src, File target) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buf = new byte[64 * 1024];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /** Deletes the file at path; true when it is gone. */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        // A file that does not exist counts as deleted.
        return !file.exists() || file.delete();
    }

    /** Deletes the folder at path with everything in it; true when it is gone. */
    public static boolean deleteDirectory(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            return true;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // Depth first, so each folder is emptied before its own delete. The first failure
                // stops it and leaves the rest in place.
                boolean ok = child.isDirectory() ? deleteDirectory(child.getAbsolutePath()) : child.delete();
                if (!ok) {
                    return false;
                }
            }
        }
        // A null listing skips straight to this delete, which fails if the folder is not empty.
        return dir.delete();
    }
}
