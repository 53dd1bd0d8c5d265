/*
 * A toolbar widget for the bookshelf with a menu button, an optional light button, a main menu and
 * a sort submenu. onClick maps each item to a usage report, an activity launch, a menu change or a
 * call on OptionMenuListener, which must be set before those items are tapped. toggleMenu moves
 * between three states: nothing open, main menu open, or sort menu open. One MenuAnimationListener
 * serves both the enter and exit animations, and the action stored in it before an animation
 * starts decides what happens when it ends. isTouchInside lets the host tell taps on the widget
 * from taps outside it.
 */
package com.ixneren.reader.ui.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixneren.reader.settings.BookShelfConfig.OrderType;
import com.ixneren.reader.ui.ImportLocalBookActivity;
import com.ixneren.reader.ui.WebPageLauncher;
import com.ixneren.reader.ui.WifiTranslateBookActivity;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.ReadSettings;
import com.ixneren.readerapi.network.UrlManager;
import com.cysanor.common.report.ReportManager;
import com.wuye.singlebook.R;

/**
 * 书架顶部+号菜弹出菜单
 */
public class ShelfOptionMenuView extends LinearLayout implements View.OnClickListener{

    private ImageView menuButton;
    private View lightButton;
    private View menuButtonLayout;
    private ViewGroup menuLayout;
    private ViewGroup orderLayout;
    private MenuAnimationListener menuAnimListener;
    private Animation enterAnim;
    private Animation exitAnim;
    private OrderType orderType;
    private OptionMenuListener optionMenuListener;

    public ShelfOptionMenuView(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ShelfOptionMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShelfOptionMenuView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Starts from the saved shelf order and falls back to by-read-time when none is stored.
        orderType = GlobalApp.getInstance().getBookShelfConfig().getOrderType();
        if(orderType == null) {
            orderType = OrderType.OrderType_ByReadTime;
        }
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.rv3_shelf_option_menu_layout, this);
        menuButton = (ImageView) findViewById(R.id.option_menu_btn);
        menuButton.setOnClickListener(this);
        lightButton = findViewById(R.id.option_light_btn);
        // The light button starts hidden; the host shows it with setLightButtonVisible.
        lightButton.setVisibility(GONE);
        lightButton.setOnClickListener(this);
        menuButtonLayout = findViewById(R.id.option_menu_btn_layout);
        menuLayout = (ViewGroup) findViewById(R.id.option_menu_layout);
        findViewById(R.id.rv3_shelf_sort).setOnClickListener(this);
        findViewById(R.id.rv3_shelf_book_mgr).setOnClickListener(this);
        findViewById(R.id.rv3_shelf_refresh).setOnClickListener(this);
        findViewById(R.id.rv420_replay_on).setOnClickListener(this);
        findViewById(R.id.rv3_shelf_add_book).setOnClickListener(this);
        findViewById(R.id.rv3_shelf_wifi_add).setOnClickListener(this);

        orderLayout = (ViewGroup) findViewById(R.id.option_order_layout);
        findViewById(R.id.txt_order_by_book_name).setOnClickListener(this);
        findViewById(R.id.txt_order_by_read_time).setOnClickListener(this);
        // Both menus start hidden, so the first toggleMenu opens the main menu.
        menuLayout.setVisibility(GONE);
        orderLayout.setVisibility(GONE);
        menuButton.setVisibility(VISIBLE);

        menuAnimListener = new MenuAnimationListener();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        // 切换菜单
        case R.id.option_menu_btn:
            toggleMenu();
            break;

        case R.id.option_light_btn:
            // Records that the light button was used and hides it, then lets the listener act.
            ReportManager.report("2004", "4-62", null);
            ReadSettings.markLightClicked();
            setLightButtonVisible(false);
            optionMenuListener.onLightClick();
            break;

            // 刷新
        case R.id.rv3_shelf_refresh:
            optionMenuListener.onRefresh();
            break;

            // 展示排序菜单
        case R.id.rv3_shelf_sort:
            ReportManager.report("2001", "1-11", null);
            showOrderMenu();
            break;

        case R.id.rv420_replay_on:
            ReportManager.report("2008", "1-5", null);
            WebPageLauncher.openWebPage(getContext(), UrlManager.getFeedBack());
            break;

        // 添加本地书
        case R.id.rv3_shelf_add_book:
            ReportManager.report("2008", "1-2", null);
            getContext().startActivity(ImportLocalBookActivity.newIntent(getContext()));
            break;

        // wifi上传书
        case R.id.rv3_shelf_wifi_add:
            ReportManager.report("2008", "1-3", null);
            getContext().startActivity(new Intent(getContext(), WifiTranslateBookActivity.class));
            break;

            // 书籍管理
        case R.id.rv3_shelf_book_mgr:
            // Closes the main menu at once, with no exit animation, and resets the button icon to
            // its open state before handing over to book management.
            menuLayout.setVisibility(GONE);
            menuButton.setImageResource(R.drawable.rv4_shelf_open_option_menu_selector);
            optionMenuListener.onBookManage();
            break;

            //书籍名称排序
        case R.id.txt_order_by_book_name:
            // The listener is told of the new order before orderType changes, so during the
            // callback the field still holds the old value.
            hideOrderMenu();
            optionMenuListener.onOrderChanged(OrderType.OrderType_ByName);
            orderType = OrderType.OrderType_ByName;
            break;

            // 最近阅读排序
        case R.id.txt_order_by_read_time:
            hideOrderMenu();
            optionMenuListener.onOrderChanged(OrderType.OrderType_ByReadTime);
            orderType = OrderType.OrderType_ByReadTime;
            break;

        }
    }

    /**
     * If the main menu is open it closes; if the sort menu is open, that closes instead; otherwise
     * the main menu opens. Only opening sends a report.
     */
    public void toggleMenu() {
        if(isMenuVisible()) {
            hideMenu();
        } else if(isOrderMenuVisible()) {
            hideOrderMenu();
        } else {
            ReportManager.report("2008", "2-9", null);
            showMenu();
        }
    }

    public void setLightButtonVisible(boolean visible) {
        lightButton.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Compares raw screen coordinates with the views' screen locations.
     */
    public boolean isTouchInside(MotionEvent event) {
        // Hit test on raw screen coordinates with the edges counted as inside; e.g. a 120x120
        // button at (900, 100) covers x 900..1020 and y 100..220.
        float x = event.getRawX();
        float y = event.getRawY();

        int[] location = new int[2];

        boolean rv = false;
        menuButton.getLocationOnScreen(location);
        int width = menuButton.getMeasuredWidth();
        int height = menuButton.getMeasuredHeight();
        if(x >= location[0] && x <= width + location[0]
                && y >= location[1] && y <= location[1] + height) {
            rv = true;
        }

        if(!rv) {
            lightButton.getLocationOnScreen(location);
            width = lightButton.getMeasuredWidth();
            height = lightButton.getMeasuredHeight();
            if(x >= location[0] && x <= width + location[0]
                    && y >= location[1] && y <= location[1] + height) {
                rv = true;
            }
        }

        // 判断菜单是否存在
        if(!rv) {
            // Location and size are taken from the menu that is shown.
            View shown = isOrderMenuVisible() ? orderLayout : menuLayout;
            shown.getLocationOnScreen(location);
            width = shown.getMeasuredWidth();
            height = shown.getMeasuredHeight();
            if(x >= location[0] && x <= location[0] + width &&
                    y >= location[1] && y <= location[1] + height)
                rv = true;
        }

        return rv;
    }

    /**
     * Loaded and wired to the listener only once. The duration is reset on each call because the
     * same object serves both the 200 ms main-menu and the 100 ms sort-menu transitions.
     */
    private void prepareEnterAnim(long duration) {
        if(enterAnim == null) {
            enterAnim = AnimationUtils.loadAnimation(getContext(), R.anim.rv3_common_dialog_enter);
            enterAnim.setAnimationListener(menuAnimListener);
        }
        enterAnim.setDuration(duration);
    }

    private void prepareExitAnim(long duration) {
        if(exitAnim == null) {
            exitAnim = AnimationUtils.loadAnimation(getContext(), R.anim.rv3_common_dialog_exit);
            exitAnim.setAnimationListener(menuAnimListener);
        }
        exitAnim.setDuration(duration);
    }

    private void showMenu() {
        ReportManager.report("2001", "1-20", null);
        prepareEnterAnim(200);
        // The action is set before starting, so when the animation ends the button switches to its
        // close icon. The same Animation object drives both the button row and the menu.
        menuAnimListener.setAction(MenuAnimationListener.ACTION_SHOW_MENU);
        menuButtonLayout.setVisibility(VISIBLE);
        menuButtonLayout.clearAnimation();
        menuButtonLayout.startAnimation(enterAnim);

        menuLayout.setVisibility(VISIBLE);

        // 动画
        menuLayout.clearAnimation();
        menuLayout.startAnimation(enterAnim);
    }

    private void hideMenu() {
        prepareExitAnim(200);
        // The menu stays VISIBLE while the exit animation plays, and onAnimationEnd sets it GONE,
        // so isMenuVisible is still true until then.
        menuAnimListener.setAction(MenuAnimationListener.ACTION_HIDE_MENU);

        menuLayout.clearAnimation();
        menuLayout.startAnimation(exitAnim);
        menuButtonLayout.clearAnimation();
        menuButtonLayout.startAnimation(exitAnim);
    }

    public boolean isMenuVisible() {
        return menuLayout.getVisibility() == VISIBLE;
    }

    public boolean isOrderMenuVisible() {
        return orderLayout.getVisibility() == VISIBLE;
    }

    private void showOrderMenu() {
        // Switches straight from the main menu to the sort menu: the button row and main menu are
        // hidden without animation, and only the sort menu animates in.
        menuButtonLayout.setVisibility(GONE);

        menuLayout.setVisibility(GONE);
        prepareEnterAnim(100);
        orderLayout.setVisibility(VISIBLE);

        orderLayout.clearAnimation();
        orderLayout.startAnimation(enterAnim);
    }

    private void hideOrderMenu() {
        // The sort menu is set GONE at once, so isOrderMenuVisible turns false before its 100 ms
        // exit animation ends. The HIDE action then resets the icon to open when that animation
        // ends.
        menuLayout.setVisibility(GONE);
        menuButtonLayout.setVisibility(VISIBLE);

        prepareExitAnim(100);
        menuAnimListener.setAction(MenuAnimationListener.ACTION_HIDE_MENU);
        orderLayout.setVisibility(GONE);
        orderLayout.clearAnimation();
        orderLayout.startAnimation(exitAnim);
    }

    public void closeAll() {
        // Both checks run, so whichever menu is open is closed with its animation.
        if(isMenuVisible()){
            hideMenu();
        }

        if(isOrderMenuVisible()) {
            hideOrderMenu();
        }
    }

    public void setOptionMenuListener(OptionMenuListener optionMenuListener) {
        this.optionMenuListener = optionMenuListener;
    }

    public interface OptionMenuListener {
        void onRefresh();
        void onOrderChanged(OrderType orderType);
        void onBookManage();
        void onLightClick();
    }

    /**
     * Runs the end step for the action last given to setAction. Only setAction changes the field,
     * so an animation started without setting it uses the previous value.
     */
    class MenuAnimationListener implements Animation.AnimationListener{
        public static final int ACTION_SHOW_MENU = 0x02;
        public static final int ACTION_HIDE_MENU = 0x01;
        private int currentAction;

        public void setAction(int action) {
            currentAction = action;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // A show ends by switching the icon to close; a hide ends by hiding the main menu and
            // switching the icon to open.
            if(currentAction == ACTION_SHOW_MENU) {
                menuButton.setImageResource(R.drawable.rv4_shelf_close_option_menu_selector);
            } else if(currentAction == ACTION_HIDE_MENU) {
                menuLayout.setVisibility(GONE);
                menuButton.setImageResource(R.drawable.rv4_shelf_open_option_menu_selector);
            } else if(currentAction == 3) {
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

    }
}
