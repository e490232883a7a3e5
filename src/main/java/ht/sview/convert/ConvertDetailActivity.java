/*
 * Shows the timing details of one conversion task. onCreate reads the task id from the launching
 * intent's extra, binds the five text views and then requests the task info for the stored online
 * id. On success, the response's task field is parsed with the shared Gson into a
 * ConvertTaskDetailBean, and its target file name and its create, begin, finish and duration
 * strings fill the views.
 */
package ht.sview.convert;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import ht.sview.R;
import ht.sview.api.SviewApi;
import ht.sview.net.callback2.BaseResultListener;
import ht.sview.net.response.JsonResponseCallback;
import ht.sview.bean.ConvertTaskDetailBean;
import ht.sview.util.PrefUtils;

import org.json.JSONObject;

public class ConvertDetailActivity extends Activity {
    public String EXTRA_TASK_ID = "task_id";
    private TextView modelNameView, createTimeView, startTimeView, finishTimeView, durationView;
    private String taskId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_convert_detail);
        taskId = getIntent().getStringExtra(EXTRA_TASK_ID);
        bindViews();
        loadTaskDetail();
    }

    private void bindViews() {
        modelNameView = (TextView) findViewById(R.id.text_model_name);
        createTimeView = (TextView) findViewById(R.id.text_createtime);
        startTimeView = (TextView) findViewById(R.id.text_starttime);
        finishTimeView = (TextView) findViewById(R.id.text_finishtime);
        durationView = (TextView) findViewById(R.id.text_duration);
    }
    private void loadTaskDetail() {

        // Runs after bindViews so the views exist when the callback writes to them. A failed
        // request falls to BaseResultListener's default error messages and leaves the views
        // unfilled.
        SviewApi.getConvertTaskInfo(PrefUtils.getOnlineId(this), taskId,new BaseResultListener(){
            @Override
            public void onSuccess(Object obj) {
                JSONObject json = (JSONObject) obj;
                ConvertTaskDetailBean task = JsonResponseCallback.gson.fromJson(json.optString("task"),ConvertTaskDetailBean.class);
                modelNameView.setText(task.targetfilename);
                createTimeView.setText(task.createtime);
                startTimeView.setText(task.begintime);
                finishTimeView.setText(task.finishtime);
                durationView.setText(task.time);
            }
        });
    }


}
