/*
 * Routes actions from the shelf's option menu to the activity: refresh, book management, sort
 * order and the light toggle, reporting most of them. Changing the order shows a loading message
 * and asks the book repository to reorder.
 */
package com.ixneren.reader.ui;

import com.ixneren.reader.settings.BookShelfConfig;
import com.ixneren.reader.ui.util.ShelfRefresher;
import com.ixneren.reader.ui.view.ShelfOptionMenuView;
import com.cysanor.common.report.ReportManager;
import com.wuye.singlebook.R;

/**
 * 书架操作菜单监听
 */
class ShelfOptionMenuCallback implements ShelfOptionMenuView.OptionMenuListener {
    final IndexActivity activity;

    ShelfOptionMenuCallback(IndexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        ReportManager.report("2008", "1-4", null);
        // The refreshing indicator is turned on before the refresh is started.
        activity.refreshGrid.setRefreshing(true);
        ShelfRefresher.refresh();
    }

    @Override
    public void onBookManage() {
        ReportManager.report("2008", "1-6", null);
        activity.enterEditMode();
        // Edit mode is entered before the bottom menu is shown.
        activity.showBottomMenu();
    }

    @Override
    public void onOrderChanged(BookShelfConfig.OrderType orderType) {
        // Choosing the current order does nothing but still sends the report below.
        if (activity.bookRepository.getOrderType() != orderType) {
            activity.showLoading(activity.getString(R.string.txt_loading));
            activity.bookRepository.changeOrderType(orderType);
        }

        // Only name order and read-time order are reported; any other order type sends no report.
        if (orderType == BookShelfConfig.OrderType.OrderType_ByName) {
            ReportManager.report("2001", "1-12", null);
        } else if (orderType == BookShelfConfig.OrderType.OrderType_ByReadTime) {
            ReportManager.report("2001", "1-13", null);
        }
    }

    @Override
    public void onLightClick() {
        activity.toLight();
    }

}
