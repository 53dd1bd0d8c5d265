/*
 * Re-exports resource ids from this module's R class through nested holder classes, one per
 * resource type, so code outside the module can name them without importing this R. Each field
 * holds the value of the R field with the same name, and nothing else is computed here. Nested
 * static classes initialize independently, so touching IdRes does not initialize StringRes. To
 * expose a new resource, add a field with the same name to the matching holder. Renaming or
 * deleting a resource stops this file compiling until its mirror field is changed too.
 */
package com.cysanor.common;

/**
 * 作为base模块的R文件，提供给外部模块获取base模块内部的资源Id
 */
public final class AppResources {
    public static final class IdRes {
        /** @see R.id#title_left_imagebutton */
        public static final int title_left_imagebutton = R.id.title_left_imagebutton;
        /** @see R.id#act_download_listview */
        public static final int act_download_listview = R.id.act_download_listview;
        /** @see R.id#main_layout */
        public static final int main_layout = R.id.main_layout;
        /** @see R.id#alert_btn_line */
        public static final int alert_btn_line = R.id.alert_btn_line;
        /** @see R.id#alert_left_btn */
        public static final int alert_left_btn = R.id.alert_left_btn;
        /** @see R.id#alert_msg_view */
        public static final int alert_msg_view = R.id.alert_msg_view;
        /** @see R.id#alert_right_btn */
        public static final int alert_right_btn = R.id.alert_right_btn;
        /** @see R.id#alert_title_line_view */
        public static final int alert_title_line_view = R.id.alert_title_line_view;
        /** @see R.id#alert_title_view */
        public static final int alert_title_view = R.id.alert_title_view;
        /** @see R.id#dlg_upgrade_btn_line */
        public static final int dlg_upgrade_btn_line = R.id.dlg_upgrade_btn_line;
        /** @see R.id#dlg_upgrade_description_view */
        public static final int dlg_upgrade_description_view = R.id.dlg_upgrade_description_view;
        /** @see R.id#dlg_upgrade_left_btn */
        public static final int dlg_upgrade_left_btn = R.id.dlg_upgrade_left_btn;
        /** @see R.id#dlg_upgrade_right_btn */
        public static final int dlg_upgrade_right_btn = R.id.dlg_upgrade_right_btn;
        /** @see R.id#dlg_upgrade_title_view */
        public static final int dlg_upgrade_title_view = R.id.dlg_upgrade_title_view;
        /** @see R.id#item_download_btn */
        public static final int item_download_btn = R.id.item_download_btn;
        /** @see R.id#item_download_date_view */
        public static final int item_download_date_view = R.id.item_download_date_view;
        /** @see R.id#item_download_divider */
        public static final int item_download_divider = R.id.item_download_divider;
        /** @see R.id#item_download_icon_view */
        public static final int item_download_icon_view = R.id.item_download_icon_view;
        /** @see R.id#item_download_name_view */
        public static final int item_download_name_view = R.id.item_download_name_view;
        /** @see R.id#item_download_size_view */
        public static final int item_download_size_view = R.id.item_download_size_view;
        /** @see R.id#item_group_download_empty_view */
        public static final int item_group_download_empty_view = R.id.item_group_download_empty_view;
        /** @see R.id#item_group_download_title_view */
        public static final int item_group_download_title_view = R.id.item_group_download_title_view;
        /** @see R.id#linearLayout */
        public static final int linearLayout = R.id.linearLayout;
        /** @see R.id#txt_tip */
        public static final int txt_tip = R.id.txt_tip;
        /** @see R.id#txt_title */
        public static final int txt_title = R.id.txt_title;
        /** @see R.id#v_loading */
        public static final int v_loading = R.id.v_loading;
        /** @see R.id#v_loading_main */
        public static final int v_loading_main = R.id.v_loading_main;
        /** @see R.id#v_loading_mask */
        public static final int v_loading_mask = R.id.v_loading_mask;
        /** @see R.id#wgt_download_button */
        public static final int wgt_download_button = R.id.wgt_download_button;
        /** @see R.id#wgt_download_progress */
        public static final int wgt_download_progress = R.id.wgt_download_progress;
        /** @see R.id#wgt_downloading_icon_view */
        public static final int wgt_downloading_icon_view = R.id.wgt_downloading_icon_view;
        /** @see R.id#wgt_downloading_progress */
        public static final int wgt_downloading_progress = R.id.wgt_downloading_progress;
        /** @see R.id#wgt_downloading_title_view */
        public static final int wgt_downloading_title_view = R.id.wgt_downloading_title_view;

    }

    /**
     * String resource ids. Pass them to Context.getString or TextView.setText(int) to get the text
     * for the current locale, which is resolved on each call. Because the id is a plain int,
     * String.valueOf on it or concatenating it into a message shows the number instead of the
     * text. Whether a string takes format arguments is set in the resource file, so check it there
     * before choosing getString(id) or getString(id, args). Names match R exactly, including those
     * prefixed comm_ rather than cmmn_, so a search on one prefix misses the others.
     */
    public static final class StringRes {
        /** @see R.string#cmmn_continue */
        public static final int cmmn_continue = R.string.cmmn_continue;
        /** @see R.string#cmmn_pause */
        public static final int cmmn_pause = R.string.cmmn_pause;
        /** @see R.string#cmmn_waiting */
        public static final int cmmn_waiting = R.string.cmmn_waiting;
        /** @see R.string#cmmn_download */
        public static final int cmmn_download = R.string.cmmn_download;
        /** @see R.string#cmmn_downloading */
        public static final int cmmn_downloading = R.string.cmmn_downloading;
        /** @see R.string#cmmn_downloaded */
        public static final int cmmn_downloaded = R.string.cmmn_downloaded;
        /** @see R.string#cmmn_download_tip1 */
        public static final int cmmn_download_tip1 = R.string.cmmn_download_tip1;
        /** @see R.string#cmmn_download_tip2 */
        public static final int cmmn_download_tip2 = R.string.cmmn_download_tip2;
        /** @see R.string#comm_download_tip3 */
        public static final int comm_download_tip3 = R.string.comm_download_tip3;
        /** @see R.string#alert_title */
        public static final int alert_title = R.string.alert_title;
        /** @see R.string#cmmn_download_delete */
        public static final int cmmn_download_delete = R.string.cmmn_download_delete;
        /** @see R.string#txt_downloading */
        public static final int txt_downloading = R.string.txt_downloading;
        /** @see R.string#txt_download_manager */
        public static final int txt_download_manager = R.string.txt_download_manager;
        /** @see R.string#txt_download_finish */
        public static final int txt_download_finish = R.string.txt_download_finish;
        /** @see R.string#txt_loading */
        public static final int txt_loading = R.string.txt_loading;
        /** @see R.string#txt_data_format_error */
        public static final int txt_data_format_error = R.string.txt_data_format_error;
        /** @see R.string#txt_io_error */
        public static final int txt_io_error = R.string.txt_io_error;
        /** @see R.string#txt_download_fail */
        public static final int txt_download_fail = R.string.txt_download_fail;
        /** @see R.string#cmmn_unknown */
        public static final int cmmn_unknown = R.string.cmmn_unknown;
        /** @see R.string#download_notification */
        public static final int download_notification = R.string.download_notification;
        /** @see R.string#comm_install */
        public static final int comm_install = R.string.comm_install;
        /** @see R.string#txt_sdcard_no_use */
        public static final int txt_sdcard_no_use = R.string.txt_sdcard_no_use;
        /** @see R.string#txt_no_network_for_download */
        public static final int txt_no_network_for_download = R.string.txt_no_network_for_download;
        /** @see R.string#comm_net_error */
        public static final int comm_net_error = R.string.comm_net_error;
        /** @see R.string#txt_server_no_use */
        public static final int txt_server_no_use = R.string.txt_server_no_use;
        /** @see R.string#confirm */
        public static final int confirm = R.string.confirm;
        /** @see R.string#cancel */
        public static final int cancel = R.string.cancel;
        /** @see R.string#cmmn_download_file_size */
        public static final int cmmn_download_file_size = R.string.cmmn_download_file_size;
        /** @see R.string#cmmn_check_upgrade */
        public static final int cmmn_check_upgrade = R.string.cmmn_check_upgrade;
        /** @see R.string#cmmn_check_version_fail */
        public static final int cmmn_check_version_fail = R.string.cmmn_check_version_fail;
        /** @see R.string#cmmn_is_new_version */
        public static final int cmmn_is_new_version = R.string.cmmn_is_new_version;
        /** @see R.string#cmmn_check_download */
        public static final int cmmn_check_download = R.string.cmmn_check_download;
        /** @see R.string#comm_app_install_succees */
        public static final int comm_app_install_succees = R.string.comm_app_install_succees;
        /** @see R.string#cmmn_upgrade_downloading */
        public static final int cmmn_upgrade_downloading = R.string.cmmn_upgrade_downloading;
        /** @see R.string#update_now */
        public static final int update_now = R.string.update_now;
        /** @see R.string#find_new_version_no_description */
        public static final int find_new_version_no_description = R.string.find_new_version_no_description;
        /** @see R.string#yester */
        public static final int yester = R.string.yester;
        /** @see R.string#txt_no_network */
        public static final int txt_no_network = R.string.txt_no_network;
        /** @see R.string#txt_server_error */
        public static final int txt_server_error = R.string.txt_server_error;
        /** @see R.string#find_new_version */
        public static final int find_new_version = R.string.find_new_version;
        /** @see R.string#cmmn_upgrade_fail */
        public static final int cmmn_upgrade_fail = R.string.cmmn_upgrade_fail;
    }

    /**
     * Style and theme ids, for places Android takes a style, such as a Dialog constructor's theme
     * argument, Activity.setTheme or a window's animation style. A theme has to be applied before
     * the views that read it are inflated, so setTheme with base_theme belongs before
     * setContentView. Style ids, drawable ids and layout ids are all plain ints here with no
     * resource-type annotation, so nothing at compile time catches a mix-up; it only shows when
     * the framework loads the wrong kind of resource.
     */
    public static final class StyleRes {
        /** @see R.style#dialog_noboder */
        public static final int dialog_noboder = R.style.dialog_noboder;
        /** @see R.style#cmmn_back_style */
        public static final int cmmn_back_style = R.style.cmmn_back_style;
        /** @see R.style#base_theme */
        public static final int base_theme = R.style.base_theme;
        /** @see R.style#open_light_animation_style */
        public static final int open_light_animation_style = R.style.open_light_animation_style;
        /** @see R.style#rv3_common_dialog_style */
        public static final int rv3_common_dialog_style = R.style.rv3_common_dialog_style;
    }

    /**
     * Animation ids, for AnimationUtils.loadAnimation or
     * Activity.overridePendingTransition(enterAnim, exitAnim). overridePendingTransition only
     * takes effect when called right after startActivity or finish. The first id animates the
     * incoming activity and the second the outgoing one, so swapping the pair reverses the
     * transition. How each animation moves is defined in its XML file, not here.
     */
    public static final class AnimRes {
        /** @see R.anim#anim_act_keep */
        public static final int anim_act_keep = R.anim.anim_act_keep;
        /** @see R.anim#anim_act_web_in */
        public static final int anim_act_web_in = R.anim.anim_act_web_in;
        /** @see R.anim#anim_night_mode_out */
        public static final int anim_night_mode_out = R.anim.anim_night_mode_out;
        /** @see R.anim#rv3_shelf_refresh_anim */
        public static final int rv3_shelf_refresh_anim = R.anim.rv3_shelf_refresh_anim;
        /** @see R.anim#rv3_common_dialog_enter */
        public static final int rv3_common_dialog_enter = R.anim.rv3_common_dialog_enter;
        /** @see R.anim#rv3_common_dialog_exit */
        public static final int rv3_common_dialog_exit = R.anim.rv3_common_dialog_exit;
    }

    /**
     * Drawable ids, loaded with ContextCompat.getDrawable or set with setImageResource and
     * setBackgroundResource. Drawables loaded from the same id share their constant state. Call
     * mutate() before tinting or changing the alpha of one instance, or every view showing that
     * drawable changes with it. Animated or state-dependent drawables behave as defined in their
     * XML.
     */
    public static final class DrawableRes {
        /** @see R.drawable#rv3_old_icon_btn_nav_back_rotate_default */
        public static final int rv3_old_icon_btn_nav_back_rotate_default = R.drawable.rv3_old_icon_btn_nav_back_rotate_default;
        /** @see R.drawable#rv3_common_toast_bg */
        public static final int rv3_common_toast_bg = R.drawable.rv3_common_toast_bg;
        /** @see R.drawable#selector_cmmn_list */
        public static final int selector_cmmn_list = R.drawable.selector_cmmn_list;
        /** @see R.drawable#ad_download_history */
        public static final int ad_download_history = R.drawable.ad_download_history;
        /** @see R.drawable#rv3_old_icon_btn_nav_back_default */
        public static final int rv3_old_icon_btn_nav_back_default = R.drawable.rv3_old_icon_btn_nav_back_default;
        /** @see R.drawable#icon_download_group */
        public static final int icon_download_group = R.drawable.icon_download_group;
        /** @see R.drawable#bg_download_progress */
        public static final int bg_download_progress = R.drawable.bg_download_progress;
        /** @see R.drawable#selector_bg_download_btn */
        public static final int selector_bg_download_btn = R.drawable.selector_bg_download_btn;
        /** @see R.drawable#rv3_old_btn_nav_back_selector */
        public static final int rv3_old_btn_nav_back_selector = R.drawable.rv3_old_btn_nav_back_selector;
        /** @see R.drawable#rv3_old_icon_btn_nav_back_rotate_pressed */
        public static final int rv3_old_icon_btn_nav_back_rotate_pressed = R.drawable.rv3_old_icon_btn_nav_back_rotate_pressed;
        /** @see R.drawable#rv3_old_icon_btn_nav_back_rotate_selector */
        public static final int rv3_old_icon_btn_nav_back_rotate_selector = R.drawable.rv3_old_icon_btn_nav_back_rotate_selector;
        /** @see R.drawable#bg_downloading_noti_progress */
        public static final int bg_downloading_noti_progress = R.drawable.bg_downloading_noti_progress;
        /** @see R.drawable#rv411_book_category_cursor */
        public static final int rv411_book_category_cursor = R.drawable.rv411_book_category_cursor;
        /** @see R.drawable#rv4_nav_bar_bg */
        public static final int rv4_nav_bar_bg = R.drawable.rv4_nav_bar_bg;
        /** @see R.drawable#rv3_old_icon_btn_nav_back_pressed */
        public static final int rv3_old_icon_btn_nav_back_pressed = R.drawable.rv3_old_icon_btn_nav_back_pressed;
        /** @see R.drawable#ad_app_default */
        public static final int ad_app_default = R.drawable.ad_app_default;
        /** @see R.drawable#logo */
        public static final int logo = R.drawable.logo;
        /** @see R.drawable#rv3_common_loading */
        public static final int rv3_common_loading = R.drawable.rv3_common_loading;
        /** @see R.drawable#rv3_common_dialog_button_bg_selector */
        public static final int rv3_common_dialog_button_bg_selector = R.drawable.rv3_common_dialog_button_bg_selector;
    }

    /**
     * Layout ids, for LayoutInflater.inflate, Activity.setContentView or a custom Toast view. When
     * inflating a list row, pass the parent with attachToRoot false. The root's layout params are
     * then applied, and the adapter view still adds the row itself; attaching it during inflation
     * would add it twice. Any of these used with RemoteViews, for example in a notification, may
     * only contain view classes that RemoteViews supports.
     */
    public static final class LayoutRes {
        /** @see R.layout#act_download_manager_layout */
        public static final int act_download_manager_layout = R.layout.act_download_manager_layout;
        /** @see R.layout#wgt_download_btn */
        public static final int wgt_download_btn = R.layout.wgt_download_btn;
        /** @see R.layout#item_group_download_manager_layout */
        public static final int item_group_download_manager_layout = R.layout.item_group_download_manager_layout;
        /** @see R.layout#dlg_alert_dialog_layout */
        public static final int dlg_alert_dialog_layout = R.layout.dlg_alert_dialog_layout;
        /** @see R.layout#wgt_download_notification_layout */
        public static final int wgt_download_notification_layout = R.layout.wgt_download_notification_layout;
        /** @see R.layout#common_toast_layout */
        public static final int common_toast_layout = R.layout.common_toast_layout;
        /** @see R.layout#item_child_download_manager_layout */
        public static final int item_child_download_manager_layout = R.layout.item_child_download_manager_layout;
        /** @see R.layout#rv3_update_app_dialog_layout */
        public static final int rv3_update_app_dialog_layout = R.layout.rv3_update_app_dialog_layout;
        /** @see R.layout#common_loading_layout */
        public static final int common_loading_layout = R.layout.common_loading_layout;
    }

    /**
     * Color resource ids, not color values. Resolve one with ContextCompat.getColor, or
     * getColorStateList if the resource is a selector, before passing it to setTextColor or
     * setBackgroundColor. Passing the id itself to a method that takes an ARGB int compiles, but
     * paints whatever color the id's bits happen to form.
     */
    public static final class ColorRes {
        /** @see R.color#rv3_hope_dialog_button_color */
        public static final int rv3_hope_dialog_button_color = R.color.rv3_hope_dialog_button_color;
        /** @see R.color#rv3_common_bg_color */
        public static final int rv3_common_bg_color = R.color.rv3_common_bg_color;
        /** @see R.color#read_night_mode_color */
        public static final int read_night_mode_color = R.color.read_night_mode_color;
        /** @see R.color#rv3_divider_line_color */
        public static final int rv3_divider_line_color = R.color.rv3_divider_line_color;
        /** @see R.color#rv3_common_dialog_button_color */
        public static final int rv3_common_dialog_button_color = R.color.rv3_common_dialog_button_color;
    }

    /**
     * Attribute table for the TabIndicateViewPage styleable. Hand the array TabIndicateViewPage to
     * Context.obtainStyledAttributes(attrs, TabIndicateViewPage). Each TabIndicateViewPage_ int is
     * an index into the TypedArray that call returns, for example
     * getDimensionPixelSize(TabIndicateViewPage_tipTextSize, fallback). The array field refers to
     * the same array object as R's, so writing into it changes R's array too. Recycle the
     * TypedArray once the values are read.
     */
    public static final class Styleable {
        /** @see R.styleable#TabIndicateViewPage_tipPaddingTop */
        public static final int TabIndicateViewPage_tipPaddingTop = R.styleable.TabIndicateViewPage_tipPaddingTop;
        /** @see R.styleable#TabIndicateViewPage_tipPaddingBottom */
        public static final int TabIndicateViewPage_tipPaddingBottom = R.styleable.TabIndicateViewPage_tipPaddingBottom;
        /** @see R.styleable#TabIndicateViewPage_tipDividerHeight */
        public static final int TabIndicateViewPage_tipDividerHeight = R.styleable.TabIndicateViewPage_tipDividerHeight;
        /** @see R.styleable#TabIndicateViewPage_tipIndicate */
        public static final int TabIndicateViewPage_tipIndicate = R.styleable.TabIndicateViewPage_tipIndicate;
        /** @see R.styleable#TabIndicateViewPage_tipDivider */
        public static final int TabIndicateViewPage_tipDivider = R.styleable.TabIndicateViewPage_tipDivider;
        /** @see R.styleable#TabIndicateViewPage_tipBackground */
        public static final int TabIndicateViewPage_tipBackground = R.styleable.TabIndicateViewPage_tipBackground;
        /** @see R.styleable#TabIndicateViewPage_tipIndicateHeight */
        public static final int TabIndicateViewPage_tipIndicateHeight = R.styleable.TabIndicateViewPage_tipIndicateHeight;
        /** @see R.styleable#TabIndicateViewPage_tipTextColor */
        public static final int TabIndicateViewPage_tipTextColor = R.styleable.TabIndicateViewPage_tipTextColor;
        /** @see R.styleable#TabIndicateViewPage_tipTextSize */
        public static final int TabIndicateViewPage_tipTextSize = R.styleable.TabIndicateViewPage_tipTextSize;
        /** @see R.styleable#TabIndicateViewPage_tipPaddingRight */
        public static final int TabIndicateViewPage_tipPaddingRight = R.styleable.TabIndicateViewPage_tipPaddingRight;
        /** @see R.styleable#TabIndicateViewPage_tipPaddingLeft */
        public static final int TabIndicateViewPage_tipPaddingLeft = R.styleable.TabIndicateViewPage_tipPaddingLeft;
        /** @see R.styleable#TabIndicateViewPage */
        public static final int[] TabIndicateViewPage = R.styleable.TabIndicateViewPage;
    }
}
