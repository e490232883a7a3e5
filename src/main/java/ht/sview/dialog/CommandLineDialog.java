/*
 * Opens a small dialog where a typed code changes the 3D view. "0" turns the background image off,
 * "1" to "3" load a background image from the working path and turn it on, "4" fits the view, "5"
 * and "6" show or hide the axis, and "7" logs the view's source files. show inflates the layout
 * and stores the dialog and input field that ButtonListener later reads, so a button can only act
 * after show has built them.
 */
package ht.sview.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import ht.svbase.natives.ReadNatives;
import ht.svbase.views.SView;
import ht.sview.frame.SviewResources.IdResources;
import ht.sview.frame.SviewResources.LayoutResources;
import ht.sview.frame.SviewResources.StringResources;

public class CommandLineDialog {
    AlertDialog dialog;
    View view;

    TextView commandInput;

    SView sview;

    public CommandLineDialog(SView sview) {
        this.sview = sview;
    }

    public void show() {
        // Without an SView there is no context to build the dialog from, so nothing is shown.
        if (this.sview == null) {
            return;
        }

        Context context = this.sview.getContext();
        // The dialog is only built when the view's context is an Activity, whose layout inflater
        // is used; otherwise show does nothing.
        if (context instanceof Activity) {
            view = ((Activity) context).getLayoutInflater().inflate(LayoutResources.sview_dialog_cmdline, null);
            commandInput = (TextView) view.findViewById(IdResources.sview_dialog_cmdline_cmd);
            AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("cmd");
            builder.setView(view);
            builder.setNegativeButton(StringResources.cancel, new ButtonListener())
                    .setPositiveButton(StringResources.sure, new ButtonListener());

            dialog = builder.create();
            dialog.show();
        }
    }

    private void runCommand(String cmd) {
        // Null, empty or unknown codes do nothing, and matching is exact, so " 1" or "01" is
        // ignored.
        if (cmd != null && cmd.length() > 0) {
            if (cmd.equals("0")) {
                this.sview.setBackgroundUseImage(false);
            }
            else if (cmd.equals("1")) {
                this.sview.setBackgroundImage(SView.getConfig().getWorkingPath() + "/Data/background/1.jpg", 0);
                this.sview.setBackgroundUseImage(true);
            }
            else if (cmd.equals("2")) {
                this.sview.setBackgroundImage(SView.getConfig().getWorkingPath() + "/Data/background/2.jpg", 0);
                this.sview.setBackgroundUseImage(true);
            }
            else if (cmd.equals("3")) {
                this.sview.setBackgroundImage(SView.getConfig().getWorkingPath() + "/Data/background/33.jpg", 0);
                this.sview.setBackgroundUseImage(true);
            }
            else if (cmd.equals("4")) {
                this.sview.fitScaleView();
            }
            else if (cmd.equals("5")) {
                this.sview.setAxisShow(true);
            }
            else if (cmd.equals("6")) {
                this.sview.setAxisShow(false);
            }
            else if (cmd.equals("7")) {
                String text = ReadNatives.GetSourceFiles(this.sview.getNativeViewID()).toString();
                Log.i("test", text);
            }
        }
    }

    public class ButtonListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // Both buttons share this listener and are told apart by the button value. The
            // positive button reads the typed text and runs it before dismissing.
            switch (i) {
                case DialogInterface.BUTTON_POSITIVE:
                    String command = commandInput.getText().toString();
                    runCommand(command);
                    dialog.dismiss();
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    break;
            }
        }
    }

}
