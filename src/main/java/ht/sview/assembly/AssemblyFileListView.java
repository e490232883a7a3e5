/*
 * Shows a popup list for picking a model file to insert into the currently selected assembly. On
 * construction it opens the sample folder under the working path. loadDirectory lists a folder
 * through listFiles, filters the entries and builds a new adapter. That adapter's click handler
 * either enters a tapped folder, which reloads the list, or toggles the highlight on a tapped
 * file. A tap records the path in selectedPath; the OK button hands it to the frame's
 * AssemblyOperator and dismisses the popup, while Cancel only dismisses.
 */
package ht.sview.assembly;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import ht.svbase.util.Log;
import ht.svbase.util.UIHelper;
import ht.svbase.views.SView;
import ht.sview.dialog.adapter.FileListAdapter;
import ht.sview.frame.PopupBase;
import ht.sview.frame.SViewFrame;
import ht.sview.frame.SviewResources.IdResources;
import ht.sview.frame.SviewResources.LayoutResources;
import ht.sview.frame.SviewResources.StringResources;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * 选择文件目录列表对话框
 */
public class AssemblyFileListView extends PopupBase implements View.OnClickListener {
    private String currentPath = null;// 当前目录
    private String selectedPath = null;// 选中的路径
    private String lastDirectory;// 最近进入的目录

    private Button okButton;// 确定
    private Button cancelButton;//取消
    private ListView listView;
    FileListAdapter adapter;

    private String sampleDirectory;//sample目录

    private AssemblyOperator assemblyOperator;
    /**
     * Row index of the highlighted file, or -1 when no row is highlighted; tapping the same row a
     * second time sets it back to -1.
     */
    int selectedPosition = -1;
    File currentDirectory;
    private String[] currentFiles;
    /**
     * Result of the most recent listFiles call; it is cleared at the start of each call, so it
     * stays null when a folder cannot be listed.
     */
    public String[] filePaths;

    public AssemblyFileListView(View anchor, SView sView, SViewFrame frame) {
        super(anchor, LayoutResources.assembly_file_list, frame);

        // The frame must be assigned before initPath runs, because loadDirectory passes
        // frame.getSView() to the adapter.
        this.frame = frame;
        this.initPath();
        this.initViews();
    }

    /**
     * 初始化控件
     */
    public void initViews() {
        okButton = (Button) contentView.findViewById(IdResources.ok_button);
        okButton.setOnClickListener(this);

        cancelButton = (Button) contentView.findViewById(IdResources.cancel_button);
        cancelButton.setOnClickListener(this);

        // Cached here for the OK button, which hands the chosen path to this operator.
        assemblyOperator = frame.getAssemblyCommand();
    }

    /**
     * 初始化路径
     */
    public void initPath() {

        // For example, a working path of "/data/w" opens "/data/w/sample".
        sampleDirectory = SViewFrame.getSViewConfig().getWorkingPath() + "/sample";
        this.loadDirectory(sampleDirectory);
    }

    /**
     * 加载目录
     */
    public void loadDirectory(String dir) {
        this.currentPath = dir;
        File parent = new File(dir);
        // getParent returns null for a file-system root, so a root folder gets no entry for going
        // up.
        String parentdir = parent.getParent();

        ArrayList<String> innerlist = new ArrayList<>();

        // The parent path is placed first, so row 0 moves up one level; it is a directory, so
        // tapping it reloads the list through the click handler.
        if (parentdir != null) {
            innerlist.add(parentdir);
        }

        currentFiles=listFiles(dir);

        // listFiles returns null when the folder cannot be read or is not a directory; in that
        // case only a message is shown and the list keeps its previous adapter.
        if (currentFiles == null) {
            UIHelper.showMessage(contentView.getResources().getString(StringResources.nofile));

        } else {
            for (String file : currentFiles) {

                File f = new File(file);
                // Suffixes are tested on the full path: folders ending in "3ds", "ms3d" or "obj"
                // are hidden, as are files ending in ".stl" or ".3ds" and the two named files.
                if (f.isDirectory() && !file.endsWith("3ds") && !file.endsWith("ms3d") && !file.endsWith("obj")) {
                    innerlist.add(file);
                } else if (f.isFile() && (!file.endsWith(".stl")) && (!file.endsWith(".3ds")) &&(!file.endsWith("lost_empire.obj"))&&(!file.endsWith("elbow.asm.lz4.svl"))){
                        innerlist.add(file);
                }
            }

            // A new adapter is built on every load, so a highlight in the previous folder does not
            // carry over to the new list.
            adapter = new FileListAdapter(frame.getSView(),contentView.getContext(), innerlist, false);

            adapter.setItemClickListener(new ViewSelectListener() {

                @Override
                public void onViewSelected(View view,int position) {

                    // 判断是否目录
                    selectedPath = adapter.getItem(position).toString();
                    File f = new File(selectedPath);

                    if (f.isDirectory()) {
                        // Recursion through loadDirectory replaces the adapter, and this listener
                        // along with it.
                        loadDirectory(selectedPath);
                        lastDirectory = selectedPath;
                        selectedPath = null;

                    } else {
                        // A tap on the row that is already highlighted clears the highlight; a tap
                        // on any other row moves the highlight to that row.
                        if (selectedPosition != -1 && selectedPosition == position) {
                            if (selectedPosition == position) {
                                adapter.setSelectedPosition(-1);
                                adapter.notifyDataSetChanged();
                                selectedPosition = -1;
                            }
                        } else {
                            adapter.setSelectedPosition(position);
                            adapter.notifyDataSetChanged();
                            selectedPosition = position;
                        }
                    }
                }
            });

            listView = (ListView) contentView
                    .findViewById(IdResources.sview_viewdialog_filelist);
            listView.setAdapter(adapter);
        }
    }

    public String[] listFiles(String rootpath) {

        Log.i("sview", "getFiles:" + rootpath);
        if (filePaths != null) {
            filePaths = null;
        }
        try {

            currentDirectory = new File(rootpath);
            // File.listFiles returns null for a path that is missing, unreadable or not a
            // directory; in that case filePaths stays null.
            File[] files = currentDirectory.listFiles();

            if (files != null) {

                List<String> tempList = new ArrayList<String>();

                List<File> fileList = new ArrayList<File>();

                // Case-insensitive sort by name only, so "a.svl", "B" and "c" keep that order
                // whatever their type.
                Arrays.sort(files, new Comparator() {

                    @Override
                    public int compare(Object f1, Object f2) {

                        return compareByName((File) f1, (File) f2);

                    }

                    public int compareByName(File f1, File f2) {

                        return f1.getName().compareToIgnoreCase(f2.getName());

                    }

                });

                int count = 0;

                for (File f : files) {

                    // The first pass collects readable directories only; unreadable entries are
                    // skipped here and added by the second pass.
                    if (f.canRead()) {

                        // count counts only readable entries; the array is sized from tempList,
                        // which holds all entries.
                        count++;
                        String name = f.toString();
                        if (f.isDirectory()) {

                            tempList.add(name);

                        }

                        fileList.add(f);

                    }
                }

                // The second pass appends every entry not yet listed. For example, sorted entries
                // A (folder), b.svl and c (folder) give the order A, c, b.svl, with folders ahead
                // of files.
                for (File f : files) {
                    String name = f.toString();
                    if (name != null && !tempList.contains(name)) {
                        tempList.add(name);
                    }
                }

                File[] output = fileList.toArray(files);

                // The array length is tempList.size(), not count.
                filePaths = new String[tempList.size()];
                for (int i = 0; i < tempList.size(); i++) {
                    filePaths[i] = tempList.get(i);
                }
            }

        } catch (SecurityException e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns null when the listing failed, otherwise the full paths in the order built above.
        return filePaths;
    }

    /**
     * 点击监听
     */
    @Override
    public void onClick(View v) {
        //确定
        if (v.getId() == IdResources.ok_button) {
            // selectedPath is cleared when a directory is entered, so OK inserts only a tapped
            // file path.
            if (selectedPath == null) {
                // Shown when OK is pressed with no file tapped since the last folder change.
                UIHelper.showMacroMessage(contentView.getContext(), contentView.getContext().getString(StringResources.result_unselected));
            } else {
                // The operator inserts the file under its own selected shape and reports the
                // outcome itself.
                assemblyOperator.insertAssembly(selectedPath);
                this.dismiss2();
            }
            //取消
        } else if (v.getId() == IdResources.cancel_button) {
            this.dismiss2();
        }
    }

}
