package cn.elreza.ko.util;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * File helpers for external storage and plain text files (UTF-8).
 */
public class FileSystemBasicUtils {
    /** Folder of the platform on external storage. */
    public static final String APP_SDCARD_FOLDER = ".gamehub";

    /**
     * Told the product id and channel of the running game; no helper here depends on them, so
     * nothing is kept.
     */
    public static void config(int pPid, String pChannel) {
    }

    /**
     * True when external storage is mounted.
     */
    public static boolean checkSDCard() {
        // Read-only storage (MEDIA_MOUNTED_READ_ONLY) counts as not mounted.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Absolute path of external storage, or "" when it is not mounted.
     */
    public static String getSDCardPath(Context pCtx) {
        if (!checkSDCard()) {
            return "";
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * {@link #getSDCardPath(Context)} followed by a separator, or "" when not mounted.
     */
    public static String getSDCardPathWithSeparator(Context pCtx) {
        String tempPath = getSDCardPath(pCtx);
        return tempPath.length() == 0 ? "" : tempPath + File.separator;
    }

    /**
     * The platform's folder on external storage, without a trailing separator.
     */
    public static String getAppSDCardRootPath(Context pCtx) {
        // When storage is not mounted the prefix is empty, so the result is the bare relative
        // folder name.
        return getSDCardPathWithSeparator(pCtx) + APP_SDCARD_FOLDER;
    }

    /**
     * Creates the file and its parent folders; returns the file (also when it already exists) or null on failure.
     */
    public static File createFile(String pPath) {
        try {
            File tempFile = new File(pPath);
            File tempParent = tempFile.getParentFile();
            if (tempParent != null && !tempParent.exists()) {
                // The mkdirs result is not checked; a missing parent surfaces as IOException below
                // and gives null.
                tempParent.mkdirs();
            }
            // Checking exists first returns a file that is already there. createNewFile would
            // return false for it. A directory at the path is also returned.
            if (!tempFile.exists() && !tempFile.createNewFile()) {
                return null;
            }
            return tempFile;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Writes the text to dir/name, creating dir; returns false on failure.
     */
    public static boolean writeFile(String pContent, String pDir, String pName, boolean pAppend) {
        File tempDir = new File(pDir);
        if (!tempDir.exists()) {
            // A failed mkdirs surfaces as IOException when the stream opens, giving false.
            tempDir.mkdirs();
        }
        // With pAppend false the file is truncated. FileOutputStream creates it when absent.
        try (OutputStream tempOut = new FileOutputStream(new File(tempDir, pName), pAppend)) {
            if (pContent != null) {
                // Null content still creates, or with pAppend false empties, the file and returns
                // true.
                tempOut.write(pContent.getBytes(StandardCharsets.UTF_8));
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reads dir/name as text; null when the file is missing or cannot be read.
     */
    public static String readFile(String pDir, String pName) {
        File tempFile = new File(pDir, pName);
        // A directory at that path also gives null.
        if (!tempFile.isFile()) {
            return null;
        }
        try (InputStream tempIn = new FileInputStream(tempFile)) {
            ByteArrayOutputStream tempBuffer = new ByteArrayOutputStream();
            // The whole file is buffered in memory.
            byte[] tempChunk = new byte[4096];
            int tempRead;
            while ((tempRead = tempIn.read(tempChunk)) != -1) {
                tempBuffer.write(tempChunk, 0, tempRead);
            }
            // Decoding waits until every chunk is read, so a UTF-8 character split across chunks
            // stays intact.
            return new String(tempBuffer.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Deletes the file; true only when it existed and was deleted.
     */
    public static boolean deleteFile(String pPath) {
        File tempFile = new File(pPath);
        // File.delete removes a directory only when it is empty.
        return tempFile.exists() && tempFile.delete();
    }
}
