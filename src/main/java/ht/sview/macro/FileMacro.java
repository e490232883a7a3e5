/*
 * Carries the collaborative "File" macro, which opens or closes a model on a participant's view.
 * Parameters travel as a JSON string holding an "Operator" of Open or Close, plus a file name and
 * an optional MD5. onHandler parses the string and dispatches to openFile or closeFile. openFile
 * looks for the named file under the sample path, then looks up its MD5 in the download database,
 * and otherwise shows the session's no-local-file dialog. loadModelFromUri sends 2D drawings to a
 * separate activity and opens 3D models after setting up side panels from sibling XML files. The
 * code dereferences ASViewActivity.instance and the conference session directly, so both must
 * exist before a macro is handled.
 */
package ht.sview.macro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import ht.svbase.macro.Macro;
import ht.svbase.util.FileHelper;
import ht.svbase.util.Log;
import ht.svbase.util.UIHelper;
import ht.svbase.views.SView;
import ht.svbase.views.SViewParameters;
import ht.sview.ASViewActivity;
import ht.sview.ConferenceManager;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.bean.CTPictureBean;
import ht.sview.bean.DownLoadModelBean;
import ht.sview.ct.data.AttributeParser;
import ht.sview.ct.data.PictureLister;
import ht.sview.db.DownloadDao;
import ht.sview.draft.DraftXmlParser;
import ht.sview.draft.PictureListLoader;
import ht.sview.sview2d.SView2DActivity;
import ht.sview.util.FileMd5Util;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FileMacro extends Macro {

    /**
     * MacroFactory2 matches this name when it rebuilds macros from JSON.
     */
    public static final String fileMacroName = "File";// 名称
    public static final String openOperator = "Open";// 打开文件
    public static final String closeOperator = "Close";// 关闭文件

    public static final String filePathKey = "FilePath";// 文件路径
    public static final String fileNameKey = "FileName";// 文件名称
    /**
     * A receiver uses the MD5 under this key to find a downloaded copy when the file name is not
     * found under the sample path.
     */
    public static final String fileMd5Key = "FileMd5";// 文件md5校验值
    public static final String fileIdKey = "FileID";// 文件ID
    public static final String fileUrlKey = "FileUrl";// 文件URL地址

    /**
     * Both descriptions are read from string resources once, when the class loads, so UIHelper's
     * default context must already be set by then.
     */
    public static final String openFileDescription = UIHelper.getDefaultContext().getResources()
                                                             .getString(R.string.macroopendefile);
    public static final String closeFileDescription = UIHelper.getDefaultContext().getResources()
                                                              .getString(R.string.closefile);

    private static AlertDialog alertDialog;

    /**
     * Setting the name here makes the macro serialize as "File", which is the name MacroFactory2
     * maps back to this class.
     */
    public FileMacro(SView sView) {
        super(sView);
        setName(fileMacroName);
    }

    /**
     * Returns true whenever the parameters parse and contain an Operator, even if the operator is
     * neither Open nor Close. It returns false only on a JSONException, including one thrown from
     * inside openFile, such as a missing FileMd5 value.
     */
    @Override
    public boolean onHandler() {
        boolean result = false;
        String strParameter = getParameters();
        SView sView = getSView();
        JSONObject jsobj;
        try {
            jsobj = new JSONObject(strParameter);
            String sOperator = jsobj.getString("Operator");
            if (sOperator.equals(openOperator)) {
                Log.Err("处理打开文件协同");
                openFile(sView, jsobj);
            } else if (sOperator.equals(closeOperator)) {
                closeFile(sView);
                // After a Close, realtime refresh of the conference session is stopped because no
                // model is shown any more.
                resetSceneView();
            }
            result = true;
        } catch (JSONException e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 打开文件宏
     * 
     * @param sView
     * @param jsobj
     * @throws JSONException
     */
    public void openFile(SView sView, JSONObject jsobj) throws JSONException {
        // Measurements of the previous scene are cleared first, even on paths that end without
        // opening any file.
        sView.getMeasureManager().clear();
        // If the JSON has no FileName key, nothing beyond the measurement clear happens.
        if (jsobj.has(fileNameKey)) {// 根据fileName从指定路径查找文件
            String fileName = jsobj.optString(fileNameKey);
            if (fileName.length() > 0) {
                // The demo model is refused under OpenGL ES 1, and only a notice is shown; its
                // single button just dismisses the dialog.
                if (fileName.equals("ProcessDemo.obj")
                        && SViewParameters.OpenGLESVersion == 1) {
                    AlertDialog alertDialog = new AlertDialog.Builder(sView.getContext()).setMessage(sView.getContext().getResources()
                            .getString(R.string.need_change_GLESVersion)).setTitle(sView.getContext().getResources()
                                    .getString(R.string.tips)).
                                    setPositiveButton(sView.getResources().getString(R.string.netmsgsubmit), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which)
                                        {
                                            dialog.dismiss();
                                        }
                                    }).create();
                    alertDialog.show();
                } else {
                    // 检测模型存放位置，如果有存储过则打开
                    List<File> listFile = FileHelper.serarchFile(SApplication.samplePath,fileName);
                    // When several files match under samplePath, the last one in the returned list
                    // is used. When none match, the code falls through to the MD5 lookup and then
                    // to the dialog.
                    if (listFile != null && listFile.size() > 0) {
                        File fileStream = listFile.get(listFile.size() - 1);
                        if (fileStream != null && fileStream.isFile()) {
                            // If the requested name equals the currently loaded model's name, the
                            // file is not reloaded. Instead, the draft panel is toggled off if the
                            // popup menu is showing, and realtime refresh starts.
                            if (sView.getModelFile()
                                    !=null&& FileHelper.getFileName(sView.getModelFile()) != null && FileHelper.getFileName(sView.getModelFile())
                                    .equals(fileName)) {
                                if (ASViewActivity.instance != null) {
                                    if (ASViewActivity.instance.findViewById(R.id.popmenu)
                                                               .getVisibility() == View.VISIBLE)
                                        ASViewActivity.instance.getQuickBar()
                                                               .toggleDraftPanel(null);
                                }
                                refreshSceneView();
                            } else {
                                // During a meeting, any model download still running is cancelled,
                                // because the local copy is loaded instead.
                                if(SApplication.getInstance().isMeetingActive) {
                                   if(ConferenceManager.getInstance().session.modelDownloadTask!=null){
                                       ConferenceManager.getInstance().session.modelDownloadTask.cancel(true);
                                   }
                                }
                                loadModelFromUri(sView, Uri.fromFile(fileStream));
                                // The waiting flag is cleared after a load; the already-open
                                // branch above leaves it unchanged.
                                ASViewActivity.instance.waitingForFile = false;
                            }


                            // Once a local file is found, any session dialog still showing is
                            // dismissed, whether the file was reloaded or only refreshed.
                            if(ConferenceManager.getInstance().session!=null) {
                                if (ConferenceManager.getInstance().session.alertDialog!=null &&
                                        ConferenceManager.getInstance().session.alertDialog.isShowing()) {
                                    ConferenceManager.getInstance().session.alertDialog.dismiss();
                                }
                            }

                        }
                    }
                    else if (jsobj.has(fileMd5Key)) {
                        // The MD5 is looked up in the download records. A record whose file_path
                        // still exists on disk is loaded. A missing record or a missing file shows
                        // the no-local-file dialog.
                        String fileMd5 = jsobj.getString(fileMd5Key);
                        DownloadDao downloadDao = new DownloadDao(sView.getContext());
                        DownLoadModelBean bean = downloadDao.getByMd5(fileMd5);
                        if (bean == null) {
                            ConferenceManager.getInstance().session.showNoLocalFileDialog(sView.getContext(),fileName);
                            ASViewActivity.instance.waitingForFile = false;
                        } else {
                            File file = new File(bean.file_path);
                            if (!file.exists()) {
                                ConferenceManager.getInstance().session.showNoLocalFileDialog(sView.getContext(),fileName);
                                ASViewActivity.instance.waitingForFile = false;
                            } else {
                                Uri uri = Uri.fromFile(new File(bean.file_path));
                                loadModelFromUri(sView, uri);
                                ASViewActivity.instance.waitingForFile = false;
                            }
                        }
                    }
                    else {
                        // Reached when the name matched nothing under samplePath and no MD5 was
                        // sent to look up.
                        ConferenceManager.getInstance().session.showNoLocalFileDialog(sView.getContext(), fileName);
                        ASViewActivity.instance.waitingForFile = false;
                    }
                }

            } else  {
                // 关闭文件
                closeFile(sView);
                // An empty FileName closes the current model but, unlike the Close operator,
                // starts realtime refresh instead of stopping it.
                refreshSceneView();
            }
        }

    }

    /**
     * 关闭文件
     *
     * @param sView
     */
    public void closeFile(SView sView) {
        // Hides both popup menus, releases the section-plane button and turns sectioning off
        // before the view is closed. The title bar is reset to the app name because no file
        // remains open.
        if (ASViewActivity.instance.findViewById(R.id.popmenu)
                                  .getVisibility() == View.VISIBLE)
            ASViewActivity.instance.findViewById(R.id.popmenu)
                                   .setVisibility(View.GONE);
        if (ASViewActivity.instance.findViewById(R.id.popmenulittle)
                                   .getVisibility() == View.VISIBLE)
            ASViewActivity.instance.findViewById(R.id.popmenulittle)
                                   .setVisibility(View.GONE);
        ASViewActivity.instance.getCommandBar()
                               .getCtSectionDialog()
                               .getSectionPlaneButton()
                               .setPressed(false);
        getSView().getParameters()
                  .setShowSection(false);
        ASViewActivity.instance.getTitleBar().titleText.setText(sView.getContext()
                                                             .getString(R.string.app_name));  //关闭文件的时候这里把标题栏的文件名称也更新一下
        sView.close();//这里要把文件关闭
    }

    /**
     * 从Uri加载模型
     *
     * @param sView
     * @param uri
     */
    public void loadModelFromUri(SView sView, Uri uri) {
        // The extension is the text after the last dot, compared in lower case; for example
        // "/sdcard/a/part.DWG" gives "dwg". DWG and DXF files go to SView2DActivity, and
        // REORDER_TO_FRONT brings an existing instance forward rather than stacking a new one.
        String filePath = uri.getPath();
        int dot = filePath.lastIndexOf(".");
        String ext = filePath.substring(dot + 1);
        if (ext.toLowerCase()
               .equals("dwg")
                || ext.toLowerCase()
                      .equals("dxf")) {
            Intent intent = new Intent(sView.getContext(), SView2DActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.setData(Uri.parse(filePath));
            sView.getContext().startActivity(intent);
        } else {
            // The path is split at the last slash: "/sdcard/models/pump.svl" gives the directory
            // "/sdcard/models" and the name "pump.svl". The directory is then checked for sidecar
            // XML files.
            String filePathNoName = filePath.substring(0, filePath.lastIndexOf("/"));
            String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
            // userInfo.xml takes precedence over draftInfo.xml. Its parsed attributes and the
            // folder's pictures are stored on SApplication, and the CT panel is shown only when at
            // least one picture was found.
            boolean userExists = new File(filePathNoName + "/userInfo.xml").exists();
            if (userExists) {
                AttributeParser parser = new AttributeParser();
                String resourcePath = filePathNoName + "/userInfo.xml";
                List listU = parser.parseFile(resourcePath);
                PictureLister pl = new PictureLister();
                List<CTPictureBean> listW = pl.listPictures(filePathNoName + "/");
                SApplication.getInstance().setPictureListU(listU);
                SApplication.getInstance().setPictureListW(listW);
                SApplication.getInstance().getTopActivity().getQuickBar()
                        .restoreMainView();
                if (listW.size() != 0) {
                    ASViewActivity.instance.getQuickBar().showCtPanel();
                    ASViewActivity.instance.getQuickBar().toggleCtPanel("showMessage");
                }
            } else {
                // For a draft folder, the parsed draft list and the pictures are stored, and the
                // draft panel opens only if pictures exist.
                File draftFile = new File(filePathNoName + "/draftInfo.xml");
                if (draftFile.exists()) {
                    DraftXmlParser parser = new DraftXmlParser();
                    List listX = parser.parseDraftFile(draftFile.getPath());

                    PictureListLoader pl = new PictureListLoader();
                    List<CTPictureBean> listW = pl.listPictures(filePathNoName + "/");
                    SApplication.getInstance().setDraftList(listX);
                    SApplication.getInstance().setPictureListX(listW);

                    SApplication.getInstance().getTopActivity().getQuickBar()
                            .restoreMainView();
                    if (listW.size() != 0) {
                        ASViewActivity.instance.getQuickBar().showDraftPanel(false);
                        ASViewActivity.instance.getQuickBar().toggleDraftPanel("showMessage");
                    }
                } else {
                    // With no sidecar file, the same UI reset as in closeFile is applied, but the
                    // view is not closed because openModel replaces the model next.
                    if (ASViewActivity.instance.findViewById(R.id.popmenu)
                                               .getVisibility() == View.VISIBLE)
                        ASViewActivity.instance.findViewById(R.id.popmenu)
                                               .setVisibility(View.GONE);
                    if (ASViewActivity.instance.findViewById(R.id.popmenulittle)
                                               .getVisibility() == View.VISIBLE)
                        ASViewActivity.instance.findViewById(R.id.popmenulittle)
                                               .setVisibility(View.GONE);
                    ASViewActivity.instance.getCommandBar()
                                           .getCtSectionDialog()
                                           .getSectionPlaneButton()
                                           .setPressed(false);
                    getSView().getParameters()
                              .setShowSection(false);
                }
            }

            // The title shows the bare file name, realtime refresh is stopped, and only then is
            // the model opened.
            ASViewActivity.instance.getTitleBar().titleText.setText("SView - " + fileName);
            resetSceneView();
            //执行加载模型操作
            ASViewActivity.instance.getSViewFrame().openModel(uri);

        }

    }



    /**
     * 停止动态刷新场景
     */
    private void resetSceneView() {
        // Requires a non-null conference session; this is called after every Close and before
        // every 3D model load.
        ConferenceManager.getInstance().session.stopRealtimeRefresh();
    }


    /**
     * 动态刷新场景
     */
    private void refreshSceneView() {
        // Called when an Open names the model that is already loaded, and when an empty name
        // closes the file.
        ConferenceManager.getInstance().session.startRealtimeRefresh();

    }

    /**
     * 创建打开文件宏命令
     * （带MD5码）
     *
     * @param sView
     * @param file
     * @return
     */
    public static FileMacro createOpenFile(SView sView, File file) {
        // Returns null for a null file, a directory or a null view. The MD5 is computed
        // synchronously over the file contents. A JSONException is only printed, and the macro
        // keeps whatever fields were put before it occurred.
        FileMacro macro = null;
        if (file != null && !file.isDirectory() && sView != null) {
            macro = new FileMacro(sView);
            JSONObject jsobj = new JSONObject();// 创建json对象
            try {
                jsobj.put("Operator", openOperator);
                jsobj.put(fileNameKey, file.getName());
                jsobj.put(fileMd5Key, FileMd5Util.computeMd5(file));// 计算md5码
            } catch (JSONException e) {
                e.printStackTrace();
            }
            macro.setParameters(jsobj.toString());
            macro.setDescription(openFileDescription);
        }
        return macro;
    }

    /**
     * 不带MD5
     *
     * @param sView
     * @param fileName
     * @return
     */
    public static FileMacro createOpenFileByName(SView sView, String fileName) {
        // No MD5 is included, so a receiver that lacks the file under the sample path goes
        // straight to the no-local-file dialog.
        FileMacro macro = null;
        if (fileName != null && sView != null) {
            macro = new FileMacro(sView);
            JSONObject jsobj = new JSONObject();// 创建json对象
            try {
                jsobj.put("Operator", openOperator);
                jsobj.put(fileNameKey, fileName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            macro.setParameters(jsobj.toString());

            macro.setDescription(openFileDescription);

        }

        return macro;
    }


}
