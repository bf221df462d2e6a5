package com.belvilin.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Moves the video cache folder to another volume: copies everything in it into the target folder,
 * then deletes the source folder.
 */
public class DataMigrationUtils {

    private static final int BUFFER_SIZE = 1024 * 1024;

    public interface OnProgressPostListener {
        /**
         * Bytes copied since the previous call.
         */
        void onProgress(long curr);

        /**
         * Copying is done and the source is about to be deleted.
         */
        void onDeleteFile();

        void onDeleteFileSuccess();
    }

    /**
     * Moves the contents of srcDir into destDir (created if missing), so destDir takes srcDir's
     * place; srcDir is deleted afterwards. Runs on the calling thread. When both are the same
     * folder nothing happens. A missing source, a destination inside the source, or any failed
     * copy or delete throws, and a failed copy leaves the source in place.
     */
    public static void moveDirectory(File srcDir, File destDir, OnProgressPostListener listener) throws IOException {
        File src = srcDir.getCanonicalFile();
        File dest = destDir.getCanonicalFile();
        if (src.equals(dest)) {
            return;
        }
        if (!src.isDirectory()) {
            throw new IOException("Source is not a folder: " + src);
        }
        if (dest.getPath().startsWith(src.getPath() + File.separator)) {
            throw new IOException("Destination " + dest + " is inside " + src);
        }
        copyContents(src, dest, listener, new byte[BUFFER_SIZE]);
        if (listener != null) listener.onDeleteFile();
        delete(src);
        if (listener != null) listener.onDeleteFileSuccess();
    }

    private static void copyContents(File srcDir, File destDir, OnProgressPostListener listener, byte[] buffer) throws IOException {
        if (!destDir.isDirectory() && !destDir.mkdirs()) {
            throw new IOException("Cannot create " + destDir);
        }
        File[] children = srcDir.listFiles();
        if (children == null) {
            throw new IOException("Cannot list " + srcDir);
        }
        for (File child : children) {
            File target = new File(destDir, child.getName());
            if (child.isDirectory()) {
                copyContents(child, target, listener, buffer);
            } else {
                copyFile(child, target, listener, buffer);
            }
        }
    }

    private static void copyFile(File src, File dest, OnProgressPostListener listener, byte[] buffer) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dest);
            try {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    if (listener != null) listener.onProgress(n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        dest.setLastModified(src.lastModified());
    }

    private static void delete(File file) throws IOException {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        if (!file.delete() && file.exists()) {
            throw new IOException("Cannot delete " + file);
        }
    }
}
