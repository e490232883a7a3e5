/*
 * Records one local-file upload: target url, tag, file identity, size, start time and status, plus
 * a progress value kept in memory. The File constructor fills path, name, size and start time from
 * the file. The full constructor restores every stored column. compareTo orders uploads newest
 * first.
 */
package ht.sview.bean;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One upload of a local file (greenDAO entity, table FILE_UPLOAD_BEAN); status codes as in
 * {@link FileDownloadBean}.
 */
public class FileUploadBean implements Comparable<FileUploadBean> {
    /**
     * Values for upload_status. A bean made from a File keeps the int default 0, which matches
     * none of them until it is set.
     */
    public static int UPLOADING = 1;
    public static int PAUSE = 2;
    public static int FINISH = 3;

    public Long id;
    public String url;
    public String file_tag;
    public String file_md5;
    public String file_name;
    public String file_nick_name;
    public String file_path;
    public String file_size;
    public String start_time;
    public int upload_status;

    /**
     * Not a constructor parameter, so it starts again at 0 for rows rebuilt through the full
     * constructor.
     */
    public float progress = 0;

    public FileUploadBean() {
    }

    public FileUploadBean(String file_tag, String url, File file) {
        this.file_tag = file_tag;
        this.url = url;
        this.file_path = file.getAbsolutePath();
        this.file_name = file.getName();
        // Size in bytes as decimal text; for example, a 2048-byte file gives "2048". length()
        // gives 0 for a missing file.
        this.file_size = String.valueOf(file.length());
        // A new SimpleDateFormat is made on each call, using the default time zone. Its
        // zero-padded fields make text order match time order.
        this.start_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public FileUploadBean(Long id, String url, String file_tag, String file_md5, String file_name,
            String file_nick_name, String file_path, String file_size, String start_time, int upload_status) {
        this.id = id;
        this.url = url;
        this.file_tag = file_tag;
        this.file_md5 = file_md5;
        this.file_name = file_name;
        this.file_nick_name = file_nick_name;
        this.file_path = file_path;
        this.file_size = file_size;
        this.start_time = start_time;
        this.upload_status = upload_status;
    }

    public String getFile_tag() {
        return file_tag;
    }

    /**
     * Newest upload first, by start time ("yyyy-MM-dd HH:mm:ss" sorts as text); a missing time
     * sorts last.
     */
    @Override
    public int compareTo(FileUploadBean another) {
        // A null becomes "", which is lower than any time, so after the reversed compare it sorts
        // last. Two nulls compare equal.
        String mine = start_time == null ? "" : start_time;
        String other = another.start_time == null ? "" : another.start_time;
        return other.compareTo(mine);
    }
}
