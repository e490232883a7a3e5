/*
 * Unpacks a zip file into a folder, and packs files and folders into a new zip, both through one
 * buffered copy loop. Before writing an entry, unpacking checks the entry's resolved path against
 * the target folder. Packing walks folders recursively and names each entry by its path below the
 * packed item. The public methods close the streams; the copy loop never does.
 */
package ht.svbase.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * 压缩/解压
 */
public class ZipUtil {

    /**
     * Size of the copy buffer and of the buffered input stream used when packing.
     */
    private static final int BUFF_SIZE = 8192;

    /**
     * Unpacks the zip into the folder (made as needed), keeping the entries' folders. An entry
     * whose path leads outside the folder is refused with an IOException.
     */
    public static void upZipFile(File zipFile, String folderPath) throws IOException {
        File folder = new File(folderPath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // The trailing separator stops a sibling folder from passing the prefix test: with root
        // /out/, an entry resolving to /out2/x is refused, while /out/x passes.
        String root = folder.getCanonicalPath() + File.separator;
        ZipFile zf = new ZipFile(zipFile);
        try {
            Enumeration<? extends ZipEntry> entries = zf.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(folder, entry.getName());
                // Canonical paths resolve .. and links, so an entry named ../a.txt resolves above
                // the folder and stops the whole unpack; entries written before it stay on disk.
                if (!target.getCanonicalPath().startsWith(root)) {
                    throw new IOException("Zip entry outside the folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                File parent = target.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                InputStream in = zf.getInputStream(entry);
                OutputStream out = new FileOutputStream(target);
                try {
                    copy(in, out);
                } finally {
                    in.close();
                    out.close();
                }
            }
        } finally {
            zf.close();
        }
    }

    /**
     * Packs the files (folders with their contents) into zipFile.
     */
    public static void zipFiles(File[] files, File zipFile) throws IOException {
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile));
        try {
            for (File file : files) {
                // Top-level items start with an empty prefix, so a folder docs holding a.txt gives
                // the entry docs/a.txt. Two top-level items with the same name give a duplicate
                // entry, which ZipOutputStream rejects with a ZipException.
                zipFile(file, zos, "");
            }
        } finally {
            zos.close();
        }
    }

    private static void zipFile(File file, ZipOutputStream zos, String rootPath) throws IOException {
        String name = rootPath + file.getName();
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // An empty folder, or one whose listing fails and returns null, is kept as a single
            // entry ending in /. Non-empty folders get no entry of their own, only entries for
            // their children.
            if (children == null || children.length == 0) {
                zos.putNextEntry(new ZipEntry(name + "/"));
                zos.closeEntry();
                return;
            }
            for (File child : children) {
                zipFile(child, zos, name + "/");
            }
        } else {
            InputStream in = new BufferedInputStream(new FileInputStream(file), BUFF_SIZE);
            try {
                zos.putNextEntry(new ZipEntry(name));
                copy(in, zos);
                zos.closeEntry();
            } finally {
                in.close();
            }
        }
    }

    /**
     * Copies until end of stream and closes neither stream, so the zip stream stays open for
     * closeEntry and further entries.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFF_SIZE];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
