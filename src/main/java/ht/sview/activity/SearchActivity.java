/*
 * Runs the model search screen of the viewer: every edit of searchText calls search, which asks
 * the wearing manual for categorised results, collects model names that contain the keyword, and
 * rebuilds the shared sectionTitles and groups that feed SearchResultAdapter. With an empty
 * keyword the list shows the "all problems" and "all hotspots" rows plus the search history
 * instead. A tapped row is routed by its label to the problem list, the hotspot list, one problem,
 * one hotspot, a group of wearing parts, or finally a model name, and most of these open the
 * command panel or select geometry and then finish the screen. Voice and scan searches first pass
 * a permission check, launch their own activities, and come back through onActivityResult into
 * handleResult. The last typed keyword is stored in preferences under historyKey and restored in
 * onCreate.
 */
package ht.sview.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ht.svbase.model.SModel;
import ht.svbase.model2d.Vector2;
import ht.svbase.natives.ShapeNatives;
import ht.svbase.repair.bean.SHotSpot;
import ht.svbase.repair.bean.SProblem;
import ht.svbase.repair.bean.SWearingPart;
import ht.svbase.util.Log;
import ht.svbase.util.UIHelper;
import ht.sview.ASViewActivity;
import ht.sview.BaseActivity;
import ht.sview.ConferenceConstants;
import ht.sview.R;
import ht.sview.account.SearchConstants;
import ht.sview.dialog.AssemblyDialog;
import ht.sview.dialog.TrainingDialog;
import ht.sview.frame.SViewFrame;
import ht.sview.repair.RepairDialog;
import ht.sview.repair.TextHolder;
import ht.sview.training.TrainingManager;
import ht.sview.util.EmojiUtil;
import ht.sview.util.PrefUtils;
import ht.sview.util.SearchHistory;
import ht.sview.util.permission.OnPermissionDenied;
import ht.sview.util.permission.OnPermissionGranted;
import ht.sview.util.permission.PermissionHelper;
import ht.sview.view.AlertDialogView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 搜索界面
 */
public class SearchActivity extends BaseActivity {

    /**
     * Frame of the main viewer activity, assigned in initViews; it supplies the 3D view, the
     * wearing manual, the selector and the command and quick bars used by every search path.
     */
    private SViewFrame sviewFrame;

    /**
     * Repair dialog taken from the command bar in initViews; selected wearing parts and problems
     * are shown through it and its info panel.
     */
    public RepairDialog commandPanel = null;

    public LinearLayout resultContainer;// 搜索结果展示window类型对象

    public TextView titleView;

    public ListView resultList;

    public ImageView clearButton;

    public ImageView voiceButton;

    /**
     * Preference key for the most recent keyword; written on text changes and row clicks, read
     * back in onCreate.
     */
    private String historyKey = SearchConstants.searchKey;

    public EditText searchText;

    public InputMethodManager inputMethod;

    // 正常结果列表
    private Map<Map<String, LinkedList<SWearingPart>>, String> searchResults = new HashMap<Map<String, LinkedList<SWearingPart>>, String>();

    /**
     * Labels the adapter shows as section headers; buildGroups and showSearchKeys also put each of
     * these labels into groups with a null value, so a header is also a row.
     */
    private LinkedList<String> sectionTitles = new LinkedList<String>();

    /**
     * Ordered map from row label to its wearing parts, whose insertion order becomes the list
     * order; headers, history entries and the "all" rows map to null, search hits to their part
     * lists.
     */
    private LinkedHashMap<String, LinkedList<SWearingPart>> groups = new LinkedHashMap<>();

    // 交互热点显示
    private LinkedList<SHotSpot> hotSpotItems = new LinkedList<>();

    // 故障显示
    private LinkedList<SProblem> problemItems = new LinkedList<>();

    /**
     * Created on the first display and updated in place afterwards, except in showSearchKeys,
     * which always builds a new one.
     */
    private SearchResultAdapter resultAdapter;

    // 输入联想部分的内容
    LinkedList<String> matchedNames = new LinkedList<String>();

    /**
     * Restores the last saved keyword and shows matching results at once; voiceButton, clearButton
     * and searchText are assigned in initViews, so they must already be bound when super.onCreate
     * returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 打开历史
        String searchKey = PrefUtils.getString(this, historyKey);
        // Swaps the trailing button: voice input when the field is empty, the clear button when
        // there is text to clear.
        if (TextUtils.isEmpty(searchKey)) {
            voiceButton.setVisibility(View.VISIBLE);
            clearButton.setVisibility(View.GONE);
        } else {
            voiceButton.setVisibility(View.GONE);
            clearButton.setVisibility(View.VISIBLE);
            searchText.setText(searchKey);
        }
        // search treats a null or empty key (TextUtils.isEmpty covers both) as "no keyword" and
        // lists the history rows instead of results.
        search(searchKey);
        // Keeps the soft keyboard open whenever this window has focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 11 is the return from the write-settings screen opened in onAudioGranted.
        // Voice search starts from there only if the setting has been granted.
        if (requestCode == 11) {
            System.out.println("->  设置界面返回！！");
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(this)) {
                startSpeechSearch();
            }
        } else if ((requestCode == ConferenceConstants.SEARCH_BY_SPEACH_REQUEST_CODE || requestCode == ConferenceConstants.SEARCH_BY_SCAN_REQUEST_CODE) && data != null
                && Intent.ACTION_SEND.equals(data.getAction())) {
            // Speech and scan activities both return their text in the "result" extra; an empty or
            // missing value only produces the no-result toast.
            String result = data.getStringExtra("result");
            if (!TextUtils.isEmpty(result)) {
                // The result code, not the request code, decides whether the text is treated as
                // spoken words or as a scanned id.
                if (resultCode == ConferenceConstants.SPEAK_TO_SEARCH_RESULT_CODE) {// 语音搜索结果OK
                    handleResult(result, ConferenceConstants.SPEAK_TO_SEARCH_RESULT_CODE);
                    // 将输入框中的文本和后面的检索按钮做对应显示和隐藏
                    if (TextUtils.isEmpty(result)) {
                        voiceButton.setVisibility(View.VISIBLE);
                        clearButton.setVisibility(View.GONE);
                    } else {
                        voiceButton.setVisibility(View.GONE);
                        clearButton.setVisibility(View.VISIBLE);
                        searchText.setText(result);
                    }
                } else if (resultCode == ConferenceConstants.SCAN_TO_SEARCH_RESULT_CODE) {// 扫码搜索结果OK
                    handleResult(result, ConferenceConstants.SCAN_TO_SEARCH_RESULT_CODE);
                }
            } else
                UIHelper.showMessage(this, getString(R.string.search_result_nulll));
        }

    }

    @Override
    protected void initViews() {
        // requestWindowFeature has to run before setContentView, otherwise Android rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_search);
        // Depends on the static ASViewActivity.instance being set, since the command panel and
        // view come from that activity's frame.
        sviewFrame = ASViewActivity.instance.getSViewFrame();
        commandPanel = sviewFrame.getCommandBar().repairDialog;
        inputMethod = (InputMethodManager) sviewFrame.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        resultContainer = (LinearLayout) findViewById(R.id.result_container);
        titleView = (TextView) findViewById(R.id.text_title);
        resultList = (ListView) findViewById(R.id.list_result);
        // 清空
        searchText = (EditText) findViewById(R.id.sview_search_text);
        clearButton = (ImageView) findViewById(R.id.image_del_searchkey);
        // One shared listener handles every button by view id; clickListener is a field
        // initialiser, so it is non-null before any method runs.
        clearButton.setOnClickListener(clickListener);
        searchText.setOnClickListener(clickListener);
        // 语音
        voiceButton = (ImageView) findViewById(R.id.sview_search_audio);
        voiceButton.setOnClickListener(clickListener);
        // 扫码
        findViewById(R.id.sview_search_scan).setOnClickListener(clickListener);
        // 取消
        findViewById(R.id.btn_cancel).setOnClickListener(clickListener);
        // 点击其他区域隐藏软键盘
        bindHideKeyboardTouch(findViewById(R.id.search_bar_main), activity);
    }

    /**
     * Listeners are wired in initViews and initData instead, so this stays empty.
     */
    @Override
    protected void initListeners() {

    }

    /**
     * Text that the watcher writes back when an inserted chunk contains emoji.
     */
    public String lastText;

    /**
     * One-shot flag: set just before the watcher calls setText itself, so the nested onTextChanged
     * that setText fires skips the emoji check and clears the flag again.
     */
    public boolean suppressTextChange;

    /**
     * Installs the live-search watcher and the row click router; both read and rewrite the shared
     * lists that search and the show methods fill.
     */
    @Override
    protected void initData() {
        /** 输入内容监听 */
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // setText runs text watchers synchronously, so the restore below re-enters this
                // method while the flag is set; that nested call resets the flag and searches the
                // restored text, then the outer call carries on and searches it again.
                if (!suppressTextChange) {
                    // Only insertions of two or more characters are checked: typing a single "a"
                    // gives count 1 and skips the check, while pasting "ab" gives count 2 and is
                    // scanned for emoji.
                    if (count >= 2) {
                        CharSequence addContent = s.subSequence(start, start + count);
                        if (EmojiUtil.containsEmoji(addContent.toString())) {
                            suppressTextChange = true;
                            UIHelper.showMacroMessage(ASViewActivity.instance,
                                    ASViewActivity.instance.getString(R.string.unSupportEmoji));
                            searchText.setText(lastText);
                            CharSequence text = searchText.getText();
                            if (text instanceof Spannable) {
                                Spannable spanText = (Spannable) text;
                                // Moves the cursor to the end of the restored text instead of
                                // leaving it at position 0.
                                Selection.setSelection(spanText, text.length());
                            }
                        }
                    }
                } else {
                    suppressTextChange = false;
                }

                // Reads the field rather than s, so after an emoji rollback the search and the
                // button state use the restored text.
                String keyword = searchText.getText().toString();
                if (TextUtils.isEmpty(keyword)) {
                    voiceButton.setVisibility(View.VISIBLE);
                    clearButton.setVisibility(View.GONE);
                } else {
                    voiceButton.setVisibility(View.GONE);
                    clearButton.setVisibility(View.VISIBLE);
                }

                // The two "all" row labels are also typed into the field by the click handler, so
                // they are kept out of the saved keyword.
                if (!getString(R.string.all_problem).equals(keyword)
                        && !getString(R.string.all_hotspot).equals(keyword)) {
                    PrefUtils.putStringIfNotNull(SearchActivity.this, historyKey, keyword);
                }
                // A full search runs on every edit, including each single keystroke and each
                // programmatic setText.
                search(keyword);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Tries the label against the row kinds in a fixed order (all problems, all hotspots,
        // listed problems, listed hotspots, groups) and falls back to model names; the earlier
        // branches return or finish as soon as one matches.
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast relies on the adapter returning the row label String for every
                // position.
                String findStr = (String) parent.getItemAtPosition(position);
                inputMethod.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
                if (findStr.equals(getString(R.string.all_problem))) {// 搜索出所有故障
                    // The field is set before showProblemResults because setText triggers search,
                    // which clears searchResults and hotSpotItems; the reverse order would have
                    // that search run after the list was built.
                    if (!searchText.getText().toString().equals(findStr)) {
                        searchText.setText(findStr);
                    }
                    LinkedList<SProblem> allSproblems = sviewFrame.getSView().getSWearingManual()
                            .getAllSproblem();
                    showProblemResults(findStr, allSproblems);

                } else if (findStr.equals(getString(R.string.all_hotspot))) {// 搜索出所有热点
                    // Same ordering as above: the search fired by setText clears hotSpotItems, so
                    // the hotspot list is filled only afterwards.
                    if (!searchText.getText().toString().equals(findStr)) {
                        searchText.setText(findStr);
                    }
                    LinkedList<SHotSpot> allHotSpots = sviewFrame.getSView().getSWearingManual()
                            .getAllHotSpot();
                    showHotSpotResults(findStr, allHotSpots);
                    // 打开热点故障查询列表如果已经打开就隐藏起来
                    if (commandPanel.isShowing2()) {
                        commandPanel.dismiss2();
                    }
                    if (commandPanel.infoPanel.isShowing2()) {
                        commandPanel.infoPanel.dismiss2();
                    }
                } else {
                    // Problem rows are labelled code + "+" + name; a problem with code "E01" and
                    // name "Leak" matches only the row "E01+Leak".
                    if (problemItems.size() > 0) {// 故障列表
                        Iterator<SProblem> it = problemItems.iterator();
                        SProblem problem;
                        while (it.hasNext()) {
                            problem = it.next();
                            if ((problem.getCode() + "+" + problem.getName()).equals(findStr)) {
                                SearchHistory.saveSearchKey(sviewFrame.getContext(), findStr);
                                if (!getString(R.string.all_problem).equals(findStr)
                                        && !getString(R.string.all_hotspot).equals(findStr)) {
                                    PrefUtils.putStringIfNotNull(SearchActivity.this, historyKey, findStr);
                                }
                                // Loads the parts for that problem ID and closes other popups
                                // before the repair panel shows the problem with its parts.
                                LinkedList<SWearingPart> wearingParts = sviewFrame.getSView().getSWearingManual().
                                        getWearingPartList(problem.getID());
                                dismissPopups();
                                commandPanel.setWearingParts(wearingParts);
                                commandPanel.ensureInfoPanel().showProblemWithParts(problem, wearingParts);
                                // Finishing and returning keeps the hotspot, group and model
                                // branches from also acting on this label.
                                finish();
                                return;
                            }
                        }
                    }
                    if (hotSpotItems.size() > 0) {// 打开热点列表
                        Iterator<SHotSpot> it = hotSpotItems.iterator();
                        SHotSpot hotSpot;
                        String name;
                        while (it.hasNext()) {
                            hotSpot = it.next();
                            // A hotspot label is its own name, or name + "+" + related shape name
                            // when a related shape exists, which matches how hotspot rows are
                            // labelled.
                            name = hotSpot.getName();
                            if (hotSpot.getRelationShape() != null) {
                                name = hotSpot.getName() + "+" + hotSpot.getRelationShape().getName();
                            }
                            if (name.equals(findStr)) {
                                Iterator<String> itor = hotSpot.getLinkStr().iterator();
                                String str;
                                while (itor.hasNext()) {
                                    str = itor.next();
                                    // For each link containing "INS:", the text after the last
                                    // colon is taken as an animation path; "INS:12" gives "12",
                                    // and a bare "INS:" gives "" which becomes "0".
                                    if (str.contains("INS:")) {
                                        String path = str.substring(str.lastIndexOf(":") + 1);
                                        if (path.equals("")) {
                                            path = "0";
                                        }
                                        // The animation path is turned into an M3D path, then an
                                        // SVL path, then a shape id, all against the same native
                                        // view id.
                                        String m3dpath = ShapeNatives.animationPathToM3D(
                                                sviewFrame.getSView().getNativeViewID(), path);
                                        int shapeid = ShapeNatives.getId(
                                                ShapeNatives.M3DPathToSVLPath(sviewFrame.getSView()
                                                        .getNativeViewID(), m3dpath), sviewFrame
                                                        .getSView().getNativeViewID());
                                        // Clears the old selection, highlights the part, and opens
                                        // the hotspot menu at that shape's screen position,
                                        // truncated to whole pixels.
                                        sviewFrame.getSView().getSelector().clear();
                                        // 设定选中的模型，并高亮显示
                                        sviewFrame.getSView().getSWearingManual().setPartHight(shapeid);
                                        LinkedList<SHotSpot> hots = new LinkedList<SHotSpot>();
                                        hots.add(hotSpot);
                                        Vector2 point = sviewFrame.getSView()
                                                .getShapeScreenPositionByShapeID(shapeid);
                                        sviewFrame.showHotSpotMenu(hots, (int) point.x, (int) point.y);
                                    }
                                }
                                // The screen closes once the hotspot label matched, even when none
                                // of its links contained "INS:".
                                finish();
                                return;
                            }
                        }
                    }
                    if (groups.size() > 0) {
                        Set<Entry<String, LinkedList<SWearingPart>>> set = groups.entrySet();
                        Iterator<Entry<String, LinkedList<SWearingPart>>> iter = set.iterator();
                        Entry<String, LinkedList<SWearingPart>> entry;
                        while (iter.hasNext()) {
                            entry = iter.next();
                            if (groups.entrySet().size() > 0) {
                                // The outer size check is always true inside this loop, so only
                                // this key comparison decides the match.
                                if (entry.getKey().equals(findStr)) {
                                    if (!searchText.getText().toString().equals(findStr)) {
                                        searchText.setText(findStr);// 显示到搜索输入框中
                                    }
                                    // A null value marks a header, history or "all" row; the label
                                    // goes to handleResult with type 0 and the screen stays open.
                                    if (entry.getValue() == null) {
                                        handleResult(findStr, 0);
                                        return;
                                    } else if (entry.getValue() != null
                                            && entry.getValue().size() > 0) {
                                        SearchHistory.saveSearchKey(SearchActivity.this, findStr);
                                        if (!getString(R.string.all_hotspot).equals(findStr)) {
                                            PrefUtils.putStringIfNotNull(SearchActivity.this, historyKey, findStr);
                                        }
                                        dismissPopups();

                                        commandPanel.setWearingParts(entry.getValue());
                                        LinkedList<SWearingPart> mSearchResult = groups.get(entry
                                                .getKey());
                                        String result = null;
                                        // Looks up which category the clicked list came from by
                                        // comparing it to every category's lists;
                                        // LinkedList.equals compares elements, and a "Part" match
                                        // is taken over "Problem" because Problem is only checked
                                        // while result is still null.
                                        if (searchResults != null && searchResults.size() > 0) {
                                            Iterator<Map.Entry<Map<String, LinkedList<SWearingPart>>, String>> iters = searchResults
                                                    .entrySet().iterator();
                                            while (iters.hasNext()) {
                                                Map.Entry<Map<String, LinkedList<SWearingPart>>, String> next = iters
                                                        .next();
                                                if (next.getValue().equals("Part")) {
                                                    Map<String, LinkedList<SWearingPart>> entrys = next
                                                            .getKey();
                                                    for (String str : entrys.keySet()) {
                                                        if (entrys.get(str) != null
                                                                && entrys.get(str).equals(
                                                                        mSearchResult)) {
                                                            result = "Part";
                                                        }
                                                    }
                                                } else if (next.getValue().equals("Problem")
                                                        && result == null) {
                                                    Map<String, LinkedList<SWearingPart>> entrys = next
                                                            .getKey();
                                                    for (String str : entrys.keySet()) {
                                                        if (entrys.get(str).equals(mSearchResult)) {
                                                            result = "Problem";
                                                        }
                                                    }
                                                }

                                            }
                                        }

                                        LinkedList<SWearingPart> currentResults = entry.getValue();
                                        if (currentResults != null && currentResults.size() > 0) {
                                            // Part hits show the first part; otherwise each
                                            // problem of the first part is shown together with the
                                            // whole part list.
                                            if ("Part".equals(result)) {
                                                commandPanel.ensureInfoPanel().showWearingPart(currentResults.get(0));
                                            } else {
                                                LinkedList<SProblem> problems = currentResults.get(0)
                                                        .getProblemList();
                                                for (int i = 0; i < problems.size(); i++) {
                                                    commandPanel.ensureInfoPanel().showProblemWithParts(problems.get(i), currentResults);
                                                }
                                            }
                                        }
                                    }
                                    // Finishes even when the matched value was an empty list;
                                    // break then leaves the loop and execution continues to the
                                    // model-name lookup below.
                                    finish();
                                    break;
                                }
                            }
                        }
                    }
                    // Reached when no earlier branch returned, including right after a group
                    // match, so a label that contains a model name still selects that model.
                    selectMatchingModel(sviewFrame.getSView().getRootModel().getSubModels(),
                            findStr);
                }

            }
        });
    }

    /**
     * @param keyword 搜索关键字
     * @Description: 搜索
     */
    private void search(String keyword) {
        // Resets the previous result map, hotspot rows, name suggestions and 3D selection before
        // every search; problemItems is only cleared by the show methods.
        searchResults.clear();
        hotSpotItems.clear();
        matchedNames.clear();
        sviewFrame.getSView().getSelector().clear();
        // An empty keyword lists history and the "all" rows, and hides the no-result title.
        if (TextUtils.isEmpty(keyword)) {
            showSearchKeys();
            titleView.setVisibility(View.GONE);
        } else {
            // The returned map sends each category map of label to parts to a category tag
            // ("Part", "Problem" or "WearingPart"), as read by buildGroups.
            searchResults = sviewFrame.getSView().getSWearingManual().getSearchResult(keyword);

            matchedNames.clear();
            collectMatchingNames(sviewFrame.getSView().getRootModel().getSubModels(), keyword);
            // Suggestions are sorted in natural String order, which is case sensitive.
            Collections.sort(matchedNames);
            // For the two "all" labels the list is left alone, because the click handler fills it
            // with showProblemResults or showHotSpotResults right after this search.
            if (!getString(R.string.all_problem).equals(keyword)
                    && !getString(R.string.all_hotspot).equals(keyword)) {
                showResults(searchResults);
            }
        }
    }

    /**
     * 隐藏其它界面
     */
    private void dismissPopups() {
        // Closes every overlay that could hide what a result opens: the command bar's active
        // dialog, the quick-assembly panel, an active training session and the repair panels, then
        // resets both bars.
        if (sviewFrame.getCommandBar().getActiveDialog() != null) {
            sviewFrame.getCommandBar().getActiveDialog().dismiss2();
        }
        // 快速装配
        AssemblyDialog assemblyDialog = sviewFrame.getQuickBar().viewsPanel;
        if (assemblyDialog != null && assemblyDialog.isShowing2()) {
            assemblyDialog.dismiss2();
        }
        // 培训
        TrainingManager tManager = ASViewActivity.instance.getCommandBar().getTrainingManager();
        TrainingDialog training = tManager.getButtonPanel();
        if (tManager != null && training != null && training.isShowing2()) {
            tManager.exitTraining();
        }
        // infoPanel is dereferenced before commandPanel is checked for null, so commandPanel
        // must already be set by initViews.
        if (commandPanel.infoPanel != null) {
            commandPanel.infoPanel.dismiss2();
        }
        if (commandPanel != null) {
            commandPanel.dismiss2();
        }

        // Bars are reset after the dialogs are closed.
        sviewFrame.getQuickBar().reset();
        sviewFrame.getCommandBar().reset();
    }

    /**
     * 启动语音搜索
     */
    private void startSpeechSearch() {
        // Clearing the field fires the watcher, which runs search("") and shows the history list
        // while speech input is open.
        searchText.setText("");
        Intent intent = new Intent(ASViewActivity.instance, SpeechRecognizeActivity.class);
        // The recognised text comes back to onActivityResult under this request code.
        startActivityForResult(intent, ConferenceConstants.SEARCH_BY_SPEACH_REQUEST_CODE);
        inputMethod.hideSoftInputFromWindow(searchText.getWindowToken(), 0);// 隐藏软键盘
    }

    /**
     * 启动扫码搜索
     */
    private void startScanSearch() {
        // Same flow as speech search, but the result arrives under the scan request code.
        searchText.setText("");
        Intent intent = new Intent(ASViewActivity.instance, SearchByScanActivity.class);
        startActivityForResult(intent, ConferenceConstants.SEARCH_BY_SCAN_REQUEST_CODE);
        inputMethod.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
    }

    /**
     * @Description: 显示当前搜索历史
     */
    private void showSearchKeys() {
        // Builds the idle list in this order: an "all" header, the all-problems and all-hotspots
        // rows when data exist, then a history header and the saved keys, every one mapped to
        // null.
        List<TextHolder> keysList = SearchHistory.getSearchKeys(sviewFrame.getContext());
        resultContainer.setVisibility(View.VISIBLE);
        groups.clear();
        sectionTitles.clear();
        sectionTitles.add(getString(R.string.all));
        LinkedList<SProblem> allSproblems = sviewFrame.getSView().getSWearingManual()
                .getAllSproblem();
        LinkedList<SHotSpot> hotSpots = sviewFrame.getSView().getSWearingManual().getAllHotSpot();
        groups.put(getString(R.string.all), null);
        int size = 0;
        if (allSproblems != null && allSproblems.size() > 0) {
            groups.put(getString(R.string.all_problem), null);
            size++;
        }
        if (hotSpots != null && hotSpots.size() > 0) {
            groups.put(getString(R.string.all_hotspot), null);
            size++;
        }
        // If neither "all" row was added, the "all" header is dropped too; with no problems and
        // two hotspots, size is 1 and the groups are the header and the all-hotspots row.
        if (size == 0) {
            groups.clear();
        }
        if (keysList.size() > 0) {
            sectionTitles.add(sviewFrame.getContext().getString(R.string.search_key_list));
            groups.put(sviewFrame.getContext().getString(R.string.search_key_list), null);
            for (int i = 0; i < keysList.size(); i++) {
                // A LinkedHashMap keeps a key's first position, so repeated history texts show
                // only once.
                groups.put(keysList.get(i).text, null);
            }
        }
        resultAdapter = new SearchResultAdapter(sviewFrame.getContext(), // 界面内容适配
                sectionTitles, groups, matchedNames);
        // 设置结果
        resultList.setAdapter(resultAdapter);
    }

    /**
     * @Description: 显示当前查询结果
     */
    public void showResults(Map<Map<String, LinkedList<SWearingPart>>, String> wearingpartResult) {
        // Clears the problem and hotspot lists so the click router only matches against groups for
        // these results.
        problemItems.clear();
        hotSpotItems.clear();
        buildGroups(wearingpartResult);// 分组
        // The no-result title appears only when the manual found nothing and no model name matched
        // either.
        if (wearingpartResult.size() == 0 && matchedNames.size() == 0) {
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        if (resultAdapter != null) {
            resultAdapter.updateWearingParts(sectionTitles, groups, matchedNames);
            resultAdapter.notifyDataSetChanged();
        } else {
            resultAdapter = new SearchResultAdapter(sviewFrame.getContext(), sectionTitles, groups,
                    matchedNames);
            resultList.setAdapter(resultAdapter);
        }
        resultContainer.setVisibility(View.VISIBLE);
    }

    /**
     * 显示当前所有故障查询
     *
     * @param findStr
     * @param all_problem
     */
    private void showProblemResults(String findStr, LinkedList<SProblem> all_problem) {
        // Replaces the whole list with one section titled findStr that holds every problem, and
        // clears the other result lists so a click is matched only against problemItems.
        sectionTitles.clear();
        problemItems.clear();
        sectionTitles.add(findStr);
        problemItems.addAll(all_problem);
        searchResults.clear();
        hotSpotItems.clear();
        if (resultAdapter != null) {
            resultAdapter.updateProblems(sectionTitles, problemItems);
            resultAdapter.notifyDataSetChanged();
        } else {
            resultAdapter = new SearchResultAdapter(sviewFrame.getContext(), sectionTitles,
                    problemItems);
            resultList.setAdapter(resultAdapter);
        }
        if (all_problem != null) {
            if (all_problem.size() == 0) {
                titleView.setVisibility(View.GONE);
            }
        }
        resultContainer.setVisibility(View.VISIBLE);
    }

    /**
     * 显示当前所有热点查询
     *
     * @param findStr
     * @param all_hotspot
     */
    private void showHotSpotResults(String findStr, LinkedList<SHotSpot> all_hotspot) {
        // Same as showProblemResults for hotspots: one section titled findStr, with only
        // hotSpotItems left for the click router.
        sectionTitles.clear();
        hotSpotItems.clear();
        sectionTitles.add(findStr);
        hotSpotItems.addAll(all_hotspot);
        searchResults.clear();
        problemItems.clear();
        if (resultAdapter != null) {
            resultAdapter.updateHotSpots(sectionTitles, hotSpotItems);
            resultAdapter.notifyDataSetChanged();
        } else {
            resultAdapter = new SearchResultAdapter(sviewFrame.getContext(), sectionTitles,
                    hotSpotItems);
            resultList.setAdapter(resultAdapter);
        }
        if (all_hotspot != null) {
            if (all_hotspot.size() == 0) {
                titleView.setVisibility(View.GONE);
            }
        }
        resultContainer.setVisibility(View.VISIBLE);
    }

    /**
     * @param allresults
     * @Description: 将查询到的结果进行设置分组
     */
    public void buildGroups(Map<Map<String, LinkedList<SWearingPart>>, String> allresults) {
        // Flattens the category map into sectionTitles and groups: each non-empty category adds
        // its header label with a null value and then all of its label-to-parts entries.
        groups.clear();
        sectionTitles.clear();
        if (allresults != null && allresults.size() > 0) {
            // The outer map is a HashMap, so the order of the categories in the list is not fixed;
            // a label present in two categories keeps its first position but takes the later part
            // list.
            Set<Entry<Map<String, LinkedList<SWearingPart>>, String>> searResult = allresults
                    .entrySet();
            Iterator<Entry<Map<String, LinkedList<SWearingPart>>, String>> it = searResult
                    .iterator();
            while (it.hasNext()) {
                Entry<Map<String, LinkedList<SWearingPart>>, String> result = it.next();
                if (result.getValue().equals("Part")) {
                    if (result.getKey().size() > 0) {
                        sectionTitles.add("零件");
                        groups.put("零件", null);
                    }
                    groups.putAll(result.getKey());
                } else if (result.getValue().equals("Problem")) {
                    if (result.getKey().size() > 0) {
                        sectionTitles.add("故障");
                        groups.put("故障", null);
                    }
                    groups.putAll(result.getKey());
                } else if (result.getValue().equals("WearingPart")) {
                    if (result.getKey().size() > 0) {
                        sectionTitles.add("故障器件");
                        groups.put("故障器件", null);
                    }
                    groups.putAll(result.getKey());
                }
            }
            if (matchedNames != null && matchedNames.size() > 0) {
            }
            // When categories exist but all are empty or untagged, a single no-result row is
            // added; an empty input leaves groups empty instead.
            if (groups.size() == 0) {
                sectionTitles.add(sviewFrame.getContext().getString(R.string.search_result_nulll));
                groups.put(sviewFrame.getContext().getString(R.string.search_result_nulll), null);
            }
        }
    }

    /**
     * @param str
     * @param type
     * @Description: 处理搜索结果
     */
    public void handleResult(String str, int type) {
        // Scan ids are looked up in the wearing manual directly rather than through the text
        // field.
        if (type == ConferenceConstants.SCAN_TO_SEARCH_RESULT_CODE) {
            // 当前传入的是一个字符串ID，根据该ID进行检索
            Map<Map<String, LinkedList<SWearingPart>>, String> resultAL = sviewFrame.getSView()
                    .getSWearingManual().getSearchResult(str);
            if (resultAL.size() != 0) {
                Iterator<Entry<Map<String, LinkedList<SWearingPart>>, String>> iter = resultAL
                        .entrySet().iterator();
                Entry<String, LinkedList<SWearingPart>> entry;

                while (iter.hasNext()) {
                    Entry<Map<String, LinkedList<SWearingPart>>, String> next = iter.next();
                    Iterator<Entry<String, LinkedList<SWearingPart>>> ite = next.getKey()
                            .entrySet().iterator();
                    while (ite.hasNext()) {
                        entry = ite.next();
                        // Entries whose parts list is empty are skipped. The first non-empty entry
                        // whose label contains the scanned id is opened and the scan stops. When
                        // no entry matches, the no-result dialog is shown and the screen finishes.
                        if (entry.getValue().size() > 0) {
                            if (entry.getKey().contains(str)) {
                                SearchHistory.saveSearchKey(sviewFrame.getContext(), str);
                                if (entry.getValue() == null) {
                                    handleResult(str, 0);
                                    return;
                                } else if (entry.getValue() != null
                                        && entry.getValue().size() > 0) {
                                    SearchHistory.saveSearchKey(sviewFrame.getContext(),
                                            entry.getKey());
                                    PrefUtils.putStringIfNotNull(this, historyKey, entry.getKey());
                                    commandPanel.setWearingParts(entry.getValue());
                                    dismissPopups();
                                    commandPanel.ensureInfoPanel().showWearingPart(entry.getValue().get(0));
                                    finish();
                                }
                                // The field is set to the matched label after finish(); the
                                // watcher then runs one more search on it.
                                searchText.setText(entry.getKey());
                                return;
                            }
                        }
                    }
                }
                // Reached when every entry was empty or none contained the id.
                showNoResultDialog();
                finish();
            } else {
                showNoResultDialog();
                finish();
            }
        } else if (type == ConferenceConstants.SPEAK_TO_SEARCH_RESULT_CODE) {
            Log.Err("语音：" + str);
            if (str.contains(ASViewActivity.instance.getString(R.string.macro_play_ani))) {
                sviewFrame.getCommandBar().onViewTouched(sviewFrame.getCommandBar().getContainer().findViewById(R.id.sview_modelbar_ani));
                finish();
            } else {
                // setText already triggers a search through the watcher, so the explicit call
                // searches the same text a second time.
                searchText.setText(str);
                search(str);
            }
        } else {
            search(str);
        }
    }

    /**
     * Builds the alert on the main activity, since the scan branch shows it right before this
     * screen finishes.
     */
    private void showNoResultDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(ASViewActivity.instance).create();
        AlertDialogView dv = new AlertDialogView(ASViewActivity.instance);
        dv.setTitle(R.string.sview_repair_hint);
        dv.setContent(R.string.search_result_nulll);
        dv.setYes(R.string.sure);
        dv.setCancelVisible(false);
        dv.setOnChoiceListener(new AlertDialogView.OnChoiceListener() {

            @Override
            public void onCancel() {

            }

            @Override
            public void onOk() {
                dialog.dismiss();
            }
        });
        // setContentView is called after show() so the custom view replaces the content the dialog
        // sets up on its first show.
        dialog.show();
        dialog.setContentView(dv);
    }

    /**
     * Dispatches every button on this screen by view id; voice and scan only ask for permission
     * here, and the granted handlers below start them.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.sview_search_text:
                    searchText.requestFocus();
                    searchText.setSelection(searchText.getText().toString().length());
                    // SHOW_FORCED keeps the keyboard up even if the field already had focus.
                    inputMethod.showSoftInput(v, InputMethodManager.SHOW_FORCED);
                    break;

                case R.id.sview_search_audio://检查RECORD_AUDIO权限
                    // Request code 101 pairs with onAudioGranted and onAudioDenied below.
                    PermissionHelper.with(SearchActivity.this).setRequestCode(101).setPermissions(new String[]{Manifest.permission.RECORD_AUDIO}).execute();
                    break;

                case R.id.sview_search_scan://CAMERA权限检查
                    // Request code 301 pairs with onCameraGranted and onCameraDenied below.
                    PermissionHelper.with(SearchActivity.this).setRequestCode(301).setPermissions(new String[]{Manifest.permission.CAMERA}).execute();
                    break;

                case R.id.image_del_searchkey:
                    // setText("") already runs search("") through the watcher; the buttons are
                    // then set directly as well.
                    searchText.setText("");
                    search("");
                    clearButton.setVisibility(View.GONE);
                    voiceButton.setVisibility(View.VISIBLE);
                    break;

                case R.id.btn_cancel:
                    inputMethod.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
                    finish();
                    break;
            }
        }
    };

    /**
     * @param models
     * @param str
     * @Description: 收集名称包含关键字的模型名称，用于联想
     */
    private void collectMatchingNames(List<SModel> models, String str) {
        // Depth-first walk of the model tree that adds each name containing the keyword, ignoring
        // case, once; the keyword "bolt" adds "M8 Bolt". An empty keyword adds nothing, because
        // the isEmpty test stops what contains("") would let through.
        for (int i = 0; i < models.size(); i++) {
            String name = models.get(i).getName();
            if (name.toLowerCase().contains(str.toLowerCase()) && !TextUtils.isEmpty(str)
                    && !matchedNames.contains(name)) {
                matchedNames.add(name);
            }
            if (models.get(i).getSubModels() != null && models.get(i).getSubModels().size() > 0) {
                collectMatchingNames(models.get(i).getSubModels(), str);
            }
        }
    }

    /**
     * @param models
     * @param str
     * @Description: 根据联想内容
     */
    private void selectMatchingModel(List<SModel> models, String str) {
        // Matches the other way round: a model is selected when the clicked text contains its
        // name, so "Bolt M8 left" selects a model named "bolt m8", and a model with an empty name
        // matches any text.
        for (SModel model : models) {
            if (str.toLowerCase().contains(model.getName().toLowerCase())) {
                sviewFrame.getSView().getSelector().addShape(model);
                model.setVisible(true);
                SearchHistory.saveSearchKey(this, model.getName());
                finish();
                // break ends only this level's loop; a caller one level up keeps looping over its
                // later siblings, so matching models in other branches can be selected too.
                break;
            } else {
                if (model.getSubModels() != null && model.getSubModels().size() > 0) {
                    selectMatchingModel(model.getSubModels(), str);
                }
            }
        }
    }

    @OnPermissionDenied(requestCode = 301)
    public void onCameraDenied() {
        UIHelper.showMessage("请允许摄像权限！");
    }

    @OnPermissionGranted(requestCode = 301)
    public void onCameraGranted() {
        startScanSearch();
    }

    @OnPermissionDenied(requestCode = 101)
    public void onAudioDenied() {
        UIHelper.showMessage("请允许使用麦克风权限！");
    }

    /**
     * Handles a granted microphone permission.
     */
    @OnPermissionGranted(requestCode = 101)
    public void onAudioGranted() {
        // Below Android M voice search starts directly. Without
        // permission to write system settings, the user is sent to that settings page, and the
        // result comes back as request code 11.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(this)) {
                Intent intent = new Intent(
                        Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityForResult(intent, 11);
            } else {
                startSpeechSearch();
            }
        } else {
            startSpeechSearch();
        }
    }

    /**
     * Passes every permission result to PermissionHelper, whose requests in clickListener used the
     * codes 101 and 301 carried by the annotated handlers above.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.handleResult(this, requestCode, permissions);
    }
}
