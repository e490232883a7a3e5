/*
 * A modal progress dialog. onCreate inflates the progress-bar layout, looks up the numeric
 * progress bar and a next button, and wires the button to dismiss the dialog. Callers then feed
 * progress through setProgress.
 */
package ht.sview.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import ht.sview.R;
import ht.sview.widget.NumberProgressBar;

public class ProgressDialog2 extends Dialog {

    private View contentView;

    private NumberProgressBar progressBar;

    private Button nextButton;


    public ProgressDialog2(@NonNull Context context) {
        // Uses the Dialog style from resources when no theme is given.
        this(context, R.style.Dialog);
    }


    public ProgressDialog2(Context context, int themeResId) {
        super(context, themeResId);


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.dialog_progress_bar, null);
        setContentView(contentView);
        progressBar = (NumberProgressBar) contentView.findViewById(R.id.progress_bar);
        nextButton = (Button) contentView.findViewById(R.id.btn_next);
        bindNextButton();
    }


    /**
     * progressBar is assigned only in onCreate, which Dialog runs on the first show(), so call
     * this after the dialog is shown.
     */
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public void onDone() {
    }

    private void bindNextButton() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

            }
        });
    }


}
