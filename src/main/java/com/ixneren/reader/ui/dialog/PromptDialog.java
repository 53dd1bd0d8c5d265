package com.ixneren.reader.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.wuye.singlebook.R;

/**
 * 输入框：发送时关闭并回调输入的文字，tag原样带回
 */
public class PromptDialog extends Dialog implements View.OnClickListener {

    public interface OnPromptListener {
        void onPrompt(String tag, String text);
    }

    private final String tag;
    private final OnPromptListener listener;
    private final EditText input;

    public PromptDialog(Context context, String tag, OnPromptListener listener) {
        super(context, R.style.rv3_common_dialog_style);
        this.tag = tag;
        this.listener = listener;
        setContentView(R.layout.web_prompt_dialog);
        input = (EditText) findViewById(R.id.web_prompt_input);
        findViewById(R.id.web_prompt_send).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (listener != null) {
            // The text is trimmed and may be empty. The tag comes back unchanged, so one listener
            // can tell prompts apart.
            listener.onPrompt(tag, input.getText().toString().trim());
        }
    }
}
