/*
 * Gets one image, from the gallery or the camera as chosen by the integer in the "flag" string
 * extra, and shares it into the meeting. onCreate asks for storage (and camera) permissions under
 * request code 7 or 3, and the annotated granted handlers then open the picker or the camera. When
 * the result returns, the image is decoded to roughly 1080 px wide and registered through the doc
 * common object as a local one-page document holding its compressed bytes. A broadcast then
 * announces the new file, and the image's path is uploaded as a multipart request with the meeting
 * and device ids. buildFileName runs in onCreate and sets fileName and fileExtension, which
 * shareBitmap later reads for the title and compression format.
 */
package ht.sview.meeting.action.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.util.Log;

import com.prirozo.conference.common.CommonFactory;
import com.prirozo.conference.common.impl.DocCommonImpl;
import com.prirozo.conference.common.impl.UserCommonImpl;
import com.prirozo.conference.domain.DocBean;
import com.prirozo.conference.domain.PageBean;
import com.prirozo.conference.domain.UserBean;

import ht.svbase.util.UIHelper;
import ht.sview.api.MultipartUploader;
import ht.sview.util.DeviceInfo;
import ht.sview.util.PrefUtils;
import ht.sview.util.permission.OnPermissionDenied;
import ht.sview.util.permission.OnPermissionGranted;
import ht.sview.util.permission.PermissionHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;

public class ImageActivity extends Activity{
    String picturePath = "";
    UserBean user;
    SimpleDateFormat dateFormat;

    private File outputFile;    //照相后结果存放目录和得到的结果图片路径
    private DocCommonImpl docCommon;
    private String fileExtension;
    private String fileName;
    /**
     * 1 means gallery and 2 means camera, parsed from the "flag" extra.
     */
    private int flag;

    private static CommonFactory commonFactory = CommonFactory.getInstance();
    private UserCommonImpl userCommon = (UserCommonImpl)commonFactory.getUserCommon();
    private final int requestGallery = 1;
    private final int requestCamera = 2;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = userCommon.getSelf();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Bundle bundle = new Bundle();
        Intent intent = this.getIntent();
        bundle = intent.getExtras();
        // Any value other than 1 or 2 falls through the switch below, so no permission is
        // requested and nothing is picked or captured.
        flag = Integer.parseInt(bundle.getString("flag"));

        docCommon =  (DocCommonImpl)CommonFactory.getInstance().getDocCommon();
        // The capture target sits in the external storage root under a timestamped name. Building
        // it here also sets fileName and fileExtension, which the gallery path uses too, so a
        // picked image is titled with this timestamp name rather than its own.
        outputFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), buildFileName());

        switch (flag){
            case 1:  //相册
                // Request code 7 routes a grant to pickImage and a denial to
                // onWritePermissionDenied.
                PermissionHelper.requestPermissions(this, 7, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new Object[0]);
                break;
            case 2:  //照相机
                // Request code 3 routes a grant to takePhoto and a denial to
                // onCameraPermissionDenied.
                PermissionHelper.requestPermissions(this, 3, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, new Object[0]);
                break;
        }
    }
    //启动手机相机
    private void launchCamera() {

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        cameraIntent.putExtra("android.intent.extra.screenOrientation", 1);
        // The camera writes the full image to outputFile, and handleCameraResult reads it back
        // from that path instead of from the result intent.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outputFile));   //照相后图片存储路径
        cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
        startActivityForResult(cameraIntent, requestCamera);                         //requestCode:从照相机返回调用onActivityResult()方法时，携带的请求码
    }
    //在Activity中startActivityForResult后处理返回结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case requestGallery:
                // With no returned intent there is no selection, so the activity closes without
                // sharing anything.
                if(data == null){
                    finish();
                }else {
                    Uri dataUri = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    // Only the DATA column is queried, to turn the content URI into a file path
                    // that is later handed to the uploader.
                    Cursor cursor = getContentResolver().query(dataUri, filePathColumn, null, null, null);
                    cursor.moveToFirst();
                    try {
                        int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        picturePath = cursor.getString(columnIndex);
                        cursor.close();

                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        // The first pass only reads the dimensions into opts and allocates no
                        // pixels.
                        opts.inJustDecodeBounds = true;
                        InputStream boundsStream = getContentResolver().openInputStream(dataUri);
                        Bitmap picture = BitmapFactory.decodeStream(boundsStream, null, opts);
                        // The sample size scales the width to about 1080 px. For example, 4000 /
                        // 1080 = 3.7 rounds up to 4, giving a 1000 px bitmap, while any width up
                        // to 1080 gives 1 and leaves the image at full size.
                        int sampleSize = (int) Math.ceil(opts.outWidth / 1080.0F);
                        if (sampleSize > 1) {
                            opts.inSampleSize = sampleSize;
                        }
                        opts.inJustDecodeBounds = false;
                        // A fresh stream is opened because the bounds pass has already read the
                        // first one.
                        InputStream pictureStream = getContentResolver().openInputStream(dataUri);
                        picture = BitmapFactory.decodeStream(pictureStream, null, opts);
                        shareBitmap(picture, Uri.parse(picturePath));
                        finish();
                    } catch (Exception ex) {
                        Log.d("imageshare", "出错啦:" + ex.getMessage());
                    }
                }
                break;
            case requestCamera:
                handleCameraResult();
                break;
            default:
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    //处理照相后的图片
    private void handleCameraResult() {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(outputFile.getPath(), opts);
            int sampleSize = (int) Math.ceil(opts.outWidth / 1080.0F);
            if (sampleSize > 1) {
                opts.inSampleSize = sampleSize;
            }
            opts.inJustDecodeBounds = false;
            Bitmap picture = BitmapFactory.decodeFile(outputFile.getPath(), opts);
            // If no readable image was written (for example, no capture was made), decodeFile
            // yields null and nothing is shared, but the activity still finishes.
            if (picture != null && picture.getWidth() != 0 && picture.getHeight() != 0) {
                shareBitmap(picture, Uri.parse(outputFile.getPath()));
            }
            finish();
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d("imageshare", "错误:" + ex.getMessage());
        }
    }

    /**
     * The name has one-second precision, so two calls within the same second produce the same
     * name. It stores its parts in fields as a side effect.
     */
    private String buildFileName() {
        //照相得到的图片命名： IMG_yyyyMMdd_HHmmss.jpg
        Date date = new Date(System.currentTimeMillis());

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");

        fileExtension = "jpg";
        fileName = simpleDateFormat.format(date) + "." + fileExtension;
        return fileName;
    }

    /**
     * Order matters here. shareDoc supplies the document id that both the DocBean and the PageBean
     * need, and the document is announced through onShareDoc before its single page is added with
     * newPage and onPageData.
     */
    private void shareBitmap(Bitmap bitmap, Uri uri) {
        DocBean docBean = new DocBean();
        SharedPreferences myShares = getSharedPreferences("Conference", Context.MODE_PRIVATE);
        String loginNickName = myShares.getString("loginNickname", Build.MODEL);
        // The title has the form "IMG_yyyyMMdd_HHmmss.jpg~~nickname~~yyyy-MM-dd HH:mm:ss", and the
        // device model stands in when no nickname is stored.
        docBean.setTitle(fileName + "~~" + loginNickName + "~~" + dateFormat.format(new java.util.Date()));
        docBean.setPageCount(1);

        int docid = docCommon.shareDoc(docBean);
        docBean.setDocID(docid);
        docBean.setLocal(true);
        docCommon.onShareDoc(docBean);

        PageBean pageBean = new PageBean();
        pageBean.setDocID(docid);
        pageBean.setWidth(bitmap.getWidth());
        pageBean.setHeight(bitmap.getHeight());
        pageBean.setPageID(1);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Bitmap.CompressFormat format = null;
        // buildFileName always sets the extension to "jpg" here, so this branch chooses JPEG, and
        // quality 100 keeps the most detail.
        if (fileExtension.equals("jpg") || fileExtension.equals("JPEG")) {
            format = Bitmap.CompressFormat.JPEG;
        } else if (fileExtension.equals("png")) {
            format = Bitmap.CompressFormat.PNG;
        }
        bitmap.compress(format, 100, baos);
        byte[] bytes = baos.toByteArray();
        pageBean.setRawDate(bytes);
        pageBean.setLength(bytes.length);
        docCommon.newPage(pageBean);
        docCommon.onPageData(pageBean);

        // Receivers of this action are told that the file list has changed.
        Intent intent = new Intent("self.android.intent.action.updateFile");
        sendBroadcast(intent);
        uploadFile(uri);
    }

    /**
     * Sends the meeting id from preferences and the device id as form fields, with the image path
     * string as the "meetingfile" part. A success response is printed, and a failure is ignored.
     */
    private void uploadFile(Uri uri) {
        HashMap<String, String> files = new HashMap<>();
        HashMap<String, String> params = new HashMap<>();
        params.put("meeting_id", PrefUtils.getString(this, "meeting_id"));
        params.put("device_id", DeviceInfo.getDeviceId(this));
        files.put("meetingfile", uri.toString());
        MultipartUploader multipartUploader = new MultipartUploader();
        multipartUploader.upload("https://meeting.example/service/meeting/model/uploadFile", files, params);
        multipartUploader.setListener(new MultipartUploader.MultipartCallback() {
            @Override
            public void onSuccess(String response) {
                System.out.println(response);
            }

            @Override
            public void onFailure() {
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The activity stays open after the message and nothing is picked.
     */
    @OnPermissionDenied(requestCode = 7)
    public void onWritePermissionDenied() {
        UIHelper.showMessage("请允许使用权限！");
    }
    /**
     * Message 1002 opens the camera; 1001 has no action.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:

                    break;
                case 1002:
                    launchCamera();
                    break;
            }
        }
    };
    /**
     * Runs once storage permission for code 7 is granted, and its result returns under
     * requestGallery.
     */
    @OnPermissionGranted(requestCode = 7)
    public void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, requestGallery);
    }

    @OnPermissionDenied(requestCode = 3)
    public void onCameraPermissionDenied() {
        UIHelper.showMessage("请允许摄像机权限！");
    }
    /**
     * Runs once all three permissions for code 3 are granted.
     */
    @OnPermissionGranted(requestCode = 3)
    public void takePhoto() {
        launchCamera();
    }
    /**
     * Passes each permission result to PermissionHelper, which is tied to the methods annotated
     * with the matching request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.handleResult(this, requestCode, permissions);
    }
}
