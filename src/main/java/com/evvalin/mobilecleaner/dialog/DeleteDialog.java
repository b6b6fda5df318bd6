/*
 * Asks the user to confirm a deletion. The dialog deletes nothing itself: OK broadcasts
 * com.refresh.adpter so a receiver can do the work and then dismisses, while Cancel only
 * dismisses.
 */
package com.evvalin.mobilecleaner.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.evvalin.mobilecleaner.R;

public class DeleteDialog extends Dialog {

    Context context;
    Button dialog_button_cancel, dialog_button_ok;

    public DeleteDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    private View.OnClickListener clickListener_ok = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The action text must match the receiver's filter exactly, including its spelling.
            Intent intent = new Intent("com.refresh.adpter");
            context.sendBroadcast(intent);
            dismiss();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_delete_layout);
        dialog_button_cancel = (Button) findViewById(R.id.dialog_button_cancel);
        dialog_button_ok = (Button) findViewById(R.id.dialog_button_ok);
        dialog_button_cancel.setOnClickListener(clickListener);
        dialog_button_ok.setOnClickListener(clickListener_ok);
    }

}
