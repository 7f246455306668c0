/*
 * File-system helpers that delete or copy a whole directory tree by walking it recursively.
 */
package com.quatetia.adtd.adtlab.appCore.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CopyFilesHelper {

    /**
     * Children go first because File.delete fails on a non-empty directory. Only the top entry's
     * result is returned, so a failed child shows up only as its parent failing to delete. A null
     * from listFiles (an I/O error) is skipped.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            File[] children = fileOrDirectory.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
        return fileOrDirectory.delete();
    }

    /**
     * Copies a directory tree, or a single file when source is a file.
     */
    public void copyDirectory(File sourceLocation, File targetLocation) throws IOException {
        if (sourceLocation.isDirectory()) {
            // A missing target directory is created together with its parents. An existing one is
            // reused, and any extra files already in it stay.
            if (!targetLocation.exists() && !targetLocation.mkdirs()) {
                throw new IOException("Cannot create dir " + targetLocation.getAbsolutePath());
            }
            String[] children = sourceLocation.list();
            if (children != null) {
                for (String child : children) {
                    copyDirectory(new File(sourceLocation, child), new File(targetLocation, child));
                }
            }
        } else {
            // The parent of a single-file target is created too, so a file can be copied to a new
            // path.
            File directory = targetLocation.getParentFile();
            if (directory != null && !directory.exists() && !directory.mkdirs()) {
                throw new IOException("Cannot create dir " + directory.getAbsolutePath());
            }
            InputStream in = new FileInputStream(sourceLocation);
            try {
                // FileOutputStream truncates an existing target, so files are overwritten. The
                // nested finally blocks close out, then in, even when the copy throws.
                OutputStream out = new FileOutputStream(targetLocation);
                try {
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        }
    }
}
