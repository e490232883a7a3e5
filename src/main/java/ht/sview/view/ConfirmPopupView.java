/*
 * Inflates the confirm popup layout into this RelativeLayout and passes taps on its OK and cancel
 * views to a ConfirmListener.
 */
package ht.sview.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ht.sview.R;

public class ConfirmPopupView extends RelativeLayout {
    TextView okView, cancelView;
    ConfirmListener listener;
    public ConfirmPopupView(Context context) {
        super(context);
        View.inflate(context, R.layout.view_popupwindow, this);
        okView = findViewById(R.id.id_ok);
        cancelView = findViewById(R.id.id_cancel);
        okView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it can be set or replaced after
                // construction; while it is null, both clicks do nothing.
                if (listener != null)
                    listener.onConfirm();
                
            }
        });

        cancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onCancel();
            }
        });
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public static interface ConfirmListener {
        public void onConfirm();

        public void onCancel();
    }
}
