package com.ixneren.reader.ui.menu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixneren.reader.ui.IndexActivity;
import com.ixneren.reader.ui.view.WebViewController;
import com.ixneren.readerapi.network.UrlManager;
import com.wuye.singlebook.R;

/**
 * 右侧菜单：书城网页
 */
public class RightMenuFragment extends Fragment {

    private WebViewController storeView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shelf_right_menu_fragment, container, false);
        storeView = (WebViewController) view.findViewById(R.id.v_book_store_web_view);
        // The store page loads whenever the view is created, so a recreated fragment reloads it.
        storeView.loadUrl(UrlManager.getBookStoreIndexUrl());
        return view;
    }

    /**
     * 菜单键关闭菜单
     */
    public boolean handleKeyUp(int keyCode, KeyEvent event) {
        // Only the menu key is handled, and only inside an IndexActivity.
        if (keyCode == KeyEvent.KEYCODE_MENU && getActivity() != null) {
            ((IndexActivity) getActivity()).toggleMenu();
            return true;
        }
        return false;
    }
}
