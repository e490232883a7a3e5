/*
 * Lets the user pick one of four server choices and, once a non-blank access id is entered, writes
 * that choice into the static RequestUrl.type and closes the screen. The radio listener only
 * records a number from 1 to 4 in the type field. The commit button reads that number later, so
 * choosing and applying are separate steps. If no radio button was ever checked, type stays 0 and
 * RequestUrl.type keeps whatever value it already had.
 */
package com.m7.imkfsdk;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.moor.imkf.requesturl.RequestUrl;

public class SettingActivity extends Activity {
    private RadioGroup radioGroup;
    private Button commitButton;
    private EditText accessIdEdit;
    /**
     * Holds the last checked server choice between the two listeners. The initial 0 matches no
     * case in the commit switch.
     */
    private int type = 0;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // The views are looked up once and kept in fields so that both anonymous listeners can
        // reach them later.
        radioGroup = (RadioGroup) findViewById(R.id.setting_rg);
        accessIdEdit = (EditText) findViewById(R.id.setting_accessid);
        commitButton = (Button) findViewById(R.id.setting_commit);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                 switch (checkedId){
                     case R.id.setting_formal_server:
                         type = 1;
                         break;
                     case R.id.setting_test_server:
                         type = 2;
                         break;
                     case R.id.setting_beta_server:
                         type = 3;
                         break;
                     // Type 4 is recorded here and applied to RequestUrl by the commit switch
                     // below.
                     case R.id.setting_enterprise_server:
                         type = 4;
                         break;
                 }
            }
        });

        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because of the trim, an id of only spaces such as "   " counts as empty and
                // takes the prompt branch. The entered text is only tested here and is not passed
                // anywhere.
                if(!accessIdEdit.getText().toString().trim().equals("")){
                    // only server types 1 to 4 are applied
                    switch (type){
                        case 1:
                            RequestUrl.type = 1;
                            break;
                        case 2:
                            RequestUrl.type = 2;
                            break;
                        case 3:
                            RequestUrl.type = 3;
                            break;
                        case 4:
                            RequestUrl.type = 4;
                            break;
                    }
                    Toast.makeText(SettingActivity.this,"设定成功",Toast.LENGTH_SHORT).show();
                    // finish() runs only on the success branch, so after the prompt toast the
                    // activity stays open for another try.
                    finish();
                }else{
                    Toast.makeText(SettingActivity.this,"请输入accessId",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
