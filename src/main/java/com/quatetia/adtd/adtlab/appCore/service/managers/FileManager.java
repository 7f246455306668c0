/*
 * Static helpers that find, or create if missing, a named subdirectory and return its absolute
 * path. One helper works under a DTLab folder on external storage, the other under the FilePaths
 * files directory. They differ only when mkdirs fails: the external one returns null and the
 * internal one returns an empty string. A third helper deletes a file or a whole directory tree.
 */
package com.quatetia.adtd.adtlab.appCore.service.managers;

import android.os.Environment;

import com.quatetia.adtd.adtlab.appCore.utils.FilePaths;

import java.io.File;

public class FileManager {

    public static String WORK_DIRECTORY(String workingDirectory) {

        String workingExternalDirectory = null;
        File externalDirectory = new File(Environment.getExternalStorageDirectory(), File.separator + "DTLab" + File.separator + workingDirectory);
        if (!externalDirectory.exists()) {
            boolean directory = externalDirectory.mkdirs();
            if (directory) {
                workingExternalDirectory = externalDirectory.getAbsolutePath();
            }
        } else {
            workingExternalDirectory = externalDirectory.getAbsolutePath();
        }
        return workingExternalDirectory;
    }

    /**
     * Deletes the children depth-first before the directory itself, because a non-empty directory
     * cannot be deleted. The returned value reflects only the final delete of the argument.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            // listFiles can return null, for example on an I/O error. The null check then skips
            // the loop.
            File[] children = fileOrDirectory.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
        return fileOrDirectory.delete();
    }

    public static String FILES_DIRECTORY(String workingDirectory) {
        String internalDirectory = FilePaths.FILES_DIRECTORY;
        File file = new File(internalDirectory, workingDirectory);
        String s;
        if (!file.exists()) {
            boolean b = file.mkdirs();
            if (b){
                s = file.getAbsolutePath();
            }else {
                s = "";
            }
        } else {
            s = file.getAbsolutePath();
        }
        return s;
    }
}
