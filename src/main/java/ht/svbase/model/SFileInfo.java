/*
 * Holds the path of a model file together with note and preview file paths, an optional Uri and a
 * property map created on first use. A static helper lists the entries of a directory whose names
 * end with a given suffix.
 */
package ht.svbase.model;

import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SFileInfo {

    /**
     * 遍历指定的目录 返回指定目录下后缀匹配的文件
     *
     * @param folderPath
     *            指定的目录
     * @param sufixStr
     *            后缀《.xx》
     * @return 符合条件的文件路径
     */
    public static ArrayList<String> getFilesByPathAndSuffix(String folderPath,
                                                            final String sufixStr) {
        ArrayList<String> files = new ArrayList<String>();
        File f = new File(folderPath); // 遍历folderPath目录的下所有文件
        // listFiles passes the listed directory as dir, so the isDirectory check holds for every
        // entry. Matching then depends only on the case-sensitive name suffix, and subdirectories
        // with that suffix are included too.
        File[] list = f.listFiles(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String filename) {
                // A null or empty suffix accepts every entry.
                if (sufixStr == null || sufixStr.length() == 0) {
                    return true;
                } else {
                    return dir.isDirectory() && filename.endsWith(sufixStr);
                }
            }
        });
        // listFiles returns null when the path is not a readable directory; an empty list is
        // returned then.
        if (list == null) {
            return files;
        }
        for (File file : list) {
            files.add(file.getPath());
        }
        return files;
    }

    private String modelFile;
    private String noteFile;
    private String preFile;

    private Uri uri;

    private HashMap<String, Object> fileInfo;

    public SFileInfo() {
    }

    public SFileInfo(String file) {
        modelFile = file;
    }

    public SFileInfo(Uri uri) {
        this.uri = uri;
    }

    public String GetModelViewsPath() {

        // Appends ".views" to the model path, so "/a/m.svl" becomes "/a/m.svl.views"; a null path
        // yields "null.views".
        return modelFile + ".views";
    }

    public String getFile() {
        return modelFile;
    }

    public String getNoteFile() {
        return noteFile;
    }

    public String getPreFile() {
        return preFile;
    }

    public Map<String, Object> getProperties() {
        // Created on first access, and the same instance is returned after that, so callers can
        // add entries to it.
        if (fileInfo == null) {
            fileInfo = new HashMap<String, Object>();
        }
        return fileInfo;
    }

    /**
     * @return the uri
     */
    public Uri getUri() {
        return uri;
    }

    public void LogAllPathFile() {
        // The model path must contain "/": without it, lastIndexOf returns -1 and substring
        // throws. For "/sdcard/m/a.svl", the directory "/sdcard/m" is listed.
        int index = modelFile.lastIndexOf("/");
        String p = modelFile.substring(0, index);
        File file = new File(p);
        // file.list() returns null when the directory cannot be read, and Arrays.asList then
        // throws a NullPointerException.
        List<String> itemList = Arrays.asList(file.list());
        Collections.sort(itemList);
        for (String host : itemList) {
            Log.i("SFileInfo.LogAllPathFile",
                    String.format("file:%s", p + "/" + host));
        }

    }

    public void setFile(String path) {
        modelFile = path;
    }

    public void setNoteFile(String noteFile) {
        this.noteFile = noteFile;
    }

    public void setPreFile(String preFile) {
        this.preFile = preFile;
    }

    /**
     * @param uri
     *            the uri to set
     */
    public void setUri(Uri uri) {
        this.uri = uri;
    }
}
