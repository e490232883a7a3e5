/*
 * Text search screen whose result list holds only the current query as its single row. The text
 * box rejects emoji by restoring the text it had before, and each accepted change replaces that
 * row. Text can also arrive in an intent with action ACTION_SEND and a "result" extra, either the
 * launching intent or data returned from the speech screen, and showResults applies it. Buttons
 * cancel, open the scan screen, or start speech recognition for a result.
 */
package ht.sview.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import ht.svbase.util.Log;
import ht.svbase.util.UIHelper;
import ht.sview.ConferenceConstants;
import ht.sview.R;
import ht.sview.util.EmojiUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 文本搜索
 */

public class SearchByTextActivity extends Activity {

    private ListView resultList;
    private TextView noMatchView;
    private EditText searchInput;

    private ListView historyList;

    /**
     * Shared with the ArrayAdapter; updateResults keeps it to one entry and showResults clears it
     * when no text arrives.
     */
    private List<String> results = new ArrayList<String>();

    /**
     * Text before the latest edit, restored when an emoji is rejected.
     */
    private String lastText;
    /**
     * Set just before the screen's own setText so the watcher skips the emoji check and the
     * lastText update for that change; the next onTextChanged clears it.
     */
    private boolean ignoreChange;

    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sview_activity_search_by_text);

        initViews();
        showResults(getIntent());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returning result reaches showResults; null data or another action clears the list.
        showResults(data);
    }

    private void initViews() {
        findViewById(R.id.btn_cancel).setOnClickListener(clickListener);
        resultList = (ListView) findViewById(R.id.list_result);

        noMatchView = (TextView) findViewById(R.id.tv_no_match);
        searchInput = (EditText) findViewById(R.id.sview_search_text);
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!ignoreChange) {
                    //判断输入是否是Emoji表情
                    String input = s.subSequence(start, start + count).toString();
                    // Only insertions of two or more characters are checked; example: inserting an
                    // emoji after "ab" puts back "ab" with the cursor at the end.
                    if (count >= 2 && EmojiUtil.containsEmoji(input)) {
                        // setText below fires this watcher again; setting the flag first makes
                        // that nested call skip the check and leave lastText alone.
                        ignoreChange = true;
                        UIHelper.showMacroMessage(SearchByTextActivity.this, getString(R.string.unSupportEmoji));
                        searchInput.setText(lastText);
                        CharSequence text = searchInput.getText();
                        if (text instanceof Spannable) {
                            Spannable spanText = (Spannable) text;
                            Selection.setSelection(spanText, text.length());
                        }
                    }
                } else {
                    ignoreChange = false;
                }
                // Runs for every change, the restoring one included, so the row always matches the
                // box.
                String text = searchInput.getText().toString();
                updateResults(text);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int counts, int after) {
                //记录修改前的内容
                if (!ignoreChange) {
                    lastText = s.toString();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        findViewById(R.id.sview_search_scan).setOnClickListener(clickListener);
        findViewById(R.id.sview_search_audio).setOnClickListener(clickListener);
    }

    public void showResults(Intent data) {


        // A new adapter over the same results list is built on each call.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, results);

        if (data != null && Intent.ACTION_SEND.equals(data.getAction())) {
            String result = data.getStringExtra("result");
            Log.Err(result + "");
            // A missing or empty "result" shows the no-match view instead of the list.
            if (result == null || result.isEmpty()) {
                resultList.setVisibility(View.GONE);
                noMatchView.setVisibility(View.VISIBLE);
            } else {
                updateResults(result);
                // setText fires the watcher as well, which calls updateResults again with the same
                // text.
                searchInput.setText(result);
            }
        } else {
            results.clear();
        }
        resultList.setAdapter(adapter);
    }

    /**
     * Example: input "pump" leaves results as ["pump"]; an empty string still leaves one empty
     * row.
     */
    private void updateResults(String input) {
        results.clear();
        results.add(input);
        resultList.setVisibility(View.VISIBLE);
        noMatchView.setVisibility(View.GONE);
        // The null check covers a text change arriving before showResults has created the adapter.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_cancel:
                    finish();
                    break;
                case R.id.sview_search_scan:
                    Intent intent = new Intent(SearchByTextActivity.this, SearchByScanActivity.class);
                    startActivity(intent);
                    break;
                case R.id.sview_search_audio:
                    Intent speechIntent = new Intent(SearchByTextActivity.this, SpeechRecognizeActivity.class);
                    speechIntent.putExtra("isFromeResult", true);
                    // onActivityResult ignores the request code and shows whatever data comes back.
                    startActivityForResult(speechIntent, ConferenceConstants.SEARCH_BY_SPEACH_REQUEST_CODE);
                    break;
            }
        }
    };
}
