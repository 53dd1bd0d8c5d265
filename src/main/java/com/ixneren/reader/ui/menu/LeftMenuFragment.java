package com.ixneren.reader.ui.menu;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanor.common.utils.MessageCenter;
import com.ixneren.reader.ui.IndexActivity;
import com.ixneren.reader.ui.WebPageLauncher;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.readerapi.beans.SlideFrameModuleItem;
import com.wuye.singlebook.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 左侧菜单：侧边栏配置（app_cfg/sideset.json或服务器下发）中的各个模块，点击打开模块页面
 */
public class LeftMenuFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * A flat copy of the module rows, rebuilt on every resume; list positions index into it.
     */
    private final List<SlideFrameModuleItem> items = new ArrayList<SlideFrameModuleItem>();
    private ModuleAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shelf_left_menu_fragment, container, false);
        ListView listView = (ListView) view.findViewById(R.id.shelf_left_menu_list);
        adapter = new ModuleAdapter(inflater);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs after onCreateView, so the adapter exists; reloading here picks up module
        // changes made while away.
        refresh();
    }

    private void refresh() {
        items.clear();
        // Rows are flattened in order, so the menu lists them row by row.
        for (List<SlideFrameModuleItem> row : GlobalApp.getInstance().getSlideFrameModules()) {
            items.addAll(row);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SlideFrameModuleItem item = items.get(position);
        // Clicked state and time are set on the shared module item, and the list redraws before
        // 4222 is sent and the URL opens.
        item.setClicked(true);
        item.setLastClickTime(System.currentTimeMillis());
        adapter.notifyDataSetChanged();
        MessageCenter.sendMessage(Message.obtain(null, 4222));
        WebPageLauncher.openUrl(getActivity(), item.getUrl());
    }

    /**
     * 菜单键关闭菜单
     */
    public boolean handleKeyUp(int keyCode, KeyEvent event) {
        // Only the menu key is handled, and the host must be an IndexActivity. Other keys return
        // false for the caller.
        if (keyCode == KeyEvent.KEYCODE_MENU && getActivity() != null) {
            ((IndexActivity) getActivity()).toggleMenu();
            return true;
        }
        return false;
    }

    class ModuleAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        ModuleAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change whenever refresh changes the module list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.shelf_left_menu_item, parent, false);
            }
            SlideFrameModuleItem item = items.get(position);
            ((TextView) convertView.findViewById(R.id.shelf_left_menu_name)).setText(item.getSmodename());
            ((TextView) convertView.findViewById(R.id.shelf_left_menu_intro)).setText(item.getSmodeintro());
            // GONE rather than INVISIBLE, so rows without a dot don't keep its space.
            convertView.findViewById(R.id.shelf_left_menu_tip).setVisibility(item.isShowRedDot() ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
