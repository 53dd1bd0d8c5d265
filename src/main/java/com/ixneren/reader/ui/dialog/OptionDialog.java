package com.ixneren.reader.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.wuye.singlebook.R;

/**
 * 选项列表，点一项后关闭并回调它的序号
 */
public class OptionDialog extends Dialog implements AdapterView.OnItemClickListener {

    public interface OnOptionListener {
        void onOption(int index);
    }

    private final OnOptionListener listener;

    /**
     * The reported index is the position in options, so callers map it back with the same array.
     */
    public OptionDialog(Context context, String[] options, OnOptionListener listener) {
        super(context, R.style.rv3_common_dialog_style);
        this.listener = listener;
        setContentView(R.layout.web_option_dialog);
        ListView listView = (ListView) findViewById(R.id.web_option_list);
        listView.setAdapter(new ArrayAdapter<String>(context, R.layout.web_option_item, options));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dismiss();
        // The listener may be null; then a click only closes the list.
        if (listener != null) {
            listener.onOption(position);
        }
    }
}
