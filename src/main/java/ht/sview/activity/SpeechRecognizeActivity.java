/*
 * Runs one speech recognition pass and then ends itself. onCreate builds a SpeechRecognizer bound
 * to VoiceRecognitionService and calls startRecognition. That method either listens in-process
 * when the "isUseAPI" extra is true, or launches a separate recognizer activity for a result. Both
 * paths end in recognitionListener: onResults parses the text and finishes with it, and onError
 * logs and finishes. The launchPending and resultReceived flags, set in startRecognition and read
 * in onResume, close the activity when the user comes back from the external recognizer without a
 * result.
 */
package ht.sview.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.Window;

import com.baidu.speech.VoiceRecognitionService;

import ht.sview.ConferenceConstants;
import ht.sview.R;
import ht.sview.SApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Returns the first recognized phrase to the caller under the "result" extra, using the
 * SPEAK_TO_SEARCH_RESULT_CODE result code.
 */
public class SpeechRecognizeActivity extends Activity {

    private  SpeechRecognizer recognizer;
    private Intent intent;
    /**
     * Passed to startActivityForResult when the external recognizer is launched.
     */
    private final int requestCode = 1;
    private boolean useApi = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_speech_recognize);

        // Kept so that onResults can return the text on the intent that started this activity,
        // with its original extras.
        intent = getIntent();
        // 创建SpeechRecognizer, 设置识别监听器
        recognizer = SpeechRecognizer.createSpeechRecognizer(this,
                new ComponentName(this, VoiceRecognitionService.class));
        recognizer.setRecognitionListener(recognitionListener);

        useApi = getIntent().getBooleanExtra("isUseAPI", false);
        fromResult =  getIntent().getBooleanExtra("isFromeResult", false);;
        startRecognition();
    }

    private void startRecognition() {
        // Model, language-model and license files are read from data/baidu/ under
        // SApplication.workingPath, so they must exist there before recognition starts.
        String assetDir = SApplication.workingPath+"data/baidu/";
        Intent intent = new Intent();

        // 采样率
        intent.putExtra("sample", 16000);

        // 语言
        intent.putExtra("language", "cmn-Hans-CN");

        // 模型路径
        intent.putExtra("asr-base-file-path", assetDir+"s_1");

        // 模型类型
        intent.putExtra("prop", 20000);

        // 语言模型路径
        intent.putExtra("lm-res-file-path", assetDir+"s_2_InputMethod");

        // 授权文件路径
        intent.putExtra("license-file-path", assetDir+"license_2016-12-30");

        // 语音保存路径
        intent.putExtra("outfile", getFilesDir().getAbsolutePath() + "/your_audio.pcm");

        // 开始识别
        if (useApi) {
            recognizer.startListening(intent);
        } else {
            intent.setAction("com.baidu.action.RECOGNIZE_SPEECH");
            startActivityForResult(intent, requestCode);
        }
        // Reset on every start; launchPending lets the onResume that follows onCreate pass without
        // finishing.
        resultReceived = false;
        launchPending = true;
    }

    boolean launchPending = true;
    boolean fromResult = false;
    boolean resultReceived = false;
    @Override
    protected void onResume() {
        super.onResume();
        // Example: the first onResume after onCreate sees launchPending true, so it only clears
        // the flag. After the external recognizer returns, onActivityResult runs before onResume.
        // Without RESULT_OK, resultReceived stays false, so this onResume finishes the activity.
        if(!resultReceived && !launchPending ){
            resultReceived = false;
            finish();
        }
        launchPending = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful result is fed to the same listener as the in-process path, so both paths
        // share the parsing and finishing.
        if(resultCode == RESULT_OK){
            Bundle results = data.getExtras();
            recognitionListener.onResults(results);
            resultReceived = true;
        }
        // A null data intent leaves the flag false, so the next onResume closes the activity.
        if(data ==  null ){
            resultReceived = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }




    // 识别回调
    RecognitionListener recognitionListener = new RecognitionListener(){

        @Override
        public void onReadyForSpeech(Bundle params) {

        }

        @Override
        public void onBeginningOfSpeech() {

        }

        @Override
        public void onRmsChanged(float rmsdB) {

        }

        @Override
        public void onBufferReceived(byte[] buffer) {

        }

        @Override
        public void onEndOfSpeech() {

        }

        @Override
        public void onError(int error) {
            // 语音识别失败
            StringBuilder sb = new StringBuilder();
            // Codes not listed add no text, leaving only ':' and the number; every error closes
            // the activity before logging.
            switch (error) {
                case SpeechRecognizer.ERROR_AUDIO:
                    sb.append("音频问题");
                    break;
                case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                    sb.append("连接超时");
                    break;
                case SpeechRecognizer.ERROR_CLIENT:
                    sb.append("其它客户端错误");
                    break;
                case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                    sb.append("权限不足");
                    break;
                case SpeechRecognizer.ERROR_NETWORK:
                    sb.append("网络问题");
                    break;
                case SpeechRecognizer.ERROR_NO_MATCH:
                    sb.append("没有匹配的识别结果");
                    break;
                case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                    sb.append("引擎忙");
                    break;
                case SpeechRecognizer.ERROR_SERVER:
                    sb.append("服务端错误");
                    break;
                case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                    sb.append("没有语音输入");
                    break;
            }
            sb.append(":" + error);
            finish();
            Log.e("识别失败：", sb.toString());

        }

        @Override
        public void onResults(Bundle results) {
            // 语音识别完成，返回识别结果

            String query_result;
            try {
                // Expects origin_result JSON shaped as content.item, an array whose first element
                // is taken as the phrase. A missing key or non-JSON text raises JSONException,
                // which is only printed and does not finish the activity.
                query_result =  results.getString("origin_result");
                JSONObject jsonobj = new JSONObject(query_result);
                JSONObject content = jsonobj.getJSONObject("content");
                JSONArray jsonArray = content.getJSONArray("item");
                String text = (String)jsonArray.get(0);
                Log.e("语音识别结果", text);
                // The action is changed on the caller's original intent before that intent is
                // returned as the result data.
                intent.setAction(Intent.ACTION_SEND);
                // 设置识别结果
                intent.putExtra("result", text);
                setResult(ConferenceConstants.SPEAK_TO_SEARCH_RESULT_CODE, intent);
                finish();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
            Log.e("onEvent", params.toString());
        }
    };
}
