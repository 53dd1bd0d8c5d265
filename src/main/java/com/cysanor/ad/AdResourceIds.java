/*
 * Collects the Android resource ids the ad module uses into one class, grouped by resource type
 * into nested classes for drawables, layouts, view ids, dimensions and strings. Each constant
 * takes its value from the R field of the same name, so callers such as the list adapter refer to
 * AdResourceIds.LayoutIds or AdResourceIds.ViewIds instead of R directly. There is no state and
 * there are no methods, only static final ints, so nothing here needs an instance or a call order.
 * Renaming or removing a resource means changing the matching line here, or the module no longer
 * compiles.
 */
package com.cysanor.ad;

/**
 * Declared final and reached only through its static nested classes; nothing here depends on a
 * Context or on any earlier call.
 */
public final class AdResourceIds {
	/**
	 * Drawable ids from R.drawable, for calls such as ImageView.setImageResource; the adapter uses
	 * admodule_binner_default this way when an item has an empty image url.
	 */
	public static final class DrawableIds {
		/**
		 * Each field keeps the exact name of its R field, so a name looked up here and in R leads
		 * to the same resource.
		 */
		public static final int ad_app_default = R.drawable.ad_app_default;
		public static final int admodule_binner_default = R.drawable.admodule_binner_default;
	 	public static final int admodule_earn_balance_fail = R.drawable.admodule_earn_balance_fail;
	 	public static final int admodule_earn_balance_success = R.drawable.admodule_earn_balance_success;
		public static final int ad_download_history = R.drawable.ad_download_history;
		public static final int admodule_calender_bg = R.drawable.admodule_calender_bg;
		/**
		 * ad_download_history and admodule_download_history are two separate resources; changing
		 * one does not change the other.
		 */
		public static final int admodule_download_history = R.drawable.admodule_download_history;
		public static final int admodule_earn_balance_footer_bg = R.drawable.admodule_earn_balance_footer_bg;
		public static final int admodule_head_bgs = R.drawable.admodule_head_bgs;
		public static final int admodule_icon_down_manager = R.drawable.admodule_icon_down_manager;
		public static final int admodule_item_lines = R.drawable.admodule_item_lines;
		public static final int admodule_no_adv_default = R.drawable.admodule_no_adv_default;
		public static final int admodule_rectangle = R.drawable.admodule_rectangle;
		public static final int admodule_sign = R.drawable.admodule_sign;
		public static final int admodule_sign_calender_bg = R.drawable.admodule_sign_calender_bg;
		/**
		 * The calender lift and right images are separate ids, and so is
		 * admodule_sign_calender_bg; code must reference each one it draws.
		 */
		public static final int admodule_sign_calender_lift = R.drawable.admodule_sign_calender_lift;
		public static final int admodule_sign_calender_right = R.drawable.admodule_sign_calender_right;
		public static final int admodule_trumpet = R.drawable.admodule_trumpet;
		/**
		 * Entries from here on carry prefixes such as bg_, icon_, rv3_, rv4_, rv411_ and selector_
		 * instead of admodule_, but they are read the same way.
		 */
		public static final int bg_download_progress = R.drawable.bg_download_progress;
		public static final int bg_downloading_noti_progress = R.drawable.bg_downloading_noti_progress;
		public static final int icon_download_group = R.drawable.icon_download_group;
		public static final int logo = R.drawable.logo;
		public static final int rv3_common_dialog_button_bg_selector = R.drawable.rv3_common_dialog_button_bg_selector;
		public static final int rv3_common_loading = R.drawable.rv3_common_loading;
		public static final int rv3_common_toast_bg = R.drawable.rv3_common_toast_bg;
		/**
		 * Default, pressed and selector forms of the nav back images are separate ids, so code
		 * must pick the exact one it needs.
		 */
		public static final int rv3_old_btn_nav_back_selector = R.drawable.rv3_old_btn_nav_back_selector;
		public static final int rv3_old_icon_btn_nav_back_default = R.drawable.rv3_old_icon_btn_nav_back_default;
		public static final int rv3_old_icon_btn_nav_back_pressed = R.drawable.rv3_old_icon_btn_nav_back_pressed;
		public static final int rv3_old_icon_btn_nav_back_rotate_default = R.drawable.rv3_old_icon_btn_nav_back_rotate_default;
		public static final int rv3_old_icon_btn_nav_back_rotate_pressed = R.drawable.rv3_old_icon_btn_nav_back_rotate_pressed;
		public static final int rv3_old_icon_btn_nav_back_rotate_selector = R.drawable.rv3_old_icon_btn_nav_back_rotate_selector;
		public static final int rv411_book_category_cursor = R.drawable.rv411_book_category_cursor;
		public static final int rv4_nav_bar_bg = R.drawable.rv4_nav_bar_bg;
		public static final int selector_bg_download_btn = R.drawable.selector_bg_download_btn;
		public static final int selector_cmmn_list = R.drawable.selector_cmmn_list;
	}

	/**
	 * Layout ids from R.layout, passed to LayoutInflater.inflate; EarnNormalAdsAdapter inflates
	 * admodule_earnnormal_adlist_item for each new list row.
	 */
	public static final class LayoutIds {
		public static final int admodule_act_earn_balance_layout = R.layout.admodule_act_earn_balance_layout;
		public static final int admodule_earn_balance_footer = R.layout.admodule_earn_balance_footer;
		public static final int admodule_earn_balance_header = R.layout.admodule_earn_balance_header;
		public static final int admodule_earn_balance_layout = R.layout.admodule_earn_balance_layout;
		/**
		 * The earnapp and earnnormal item layouts are distinct; the adapter shown uses only the
		 * earnnormal one, with the iv_binner and tv_earn_feeds_desc view ids.
		 */
		public static final int admodule_earnapp_adlist_item = R.layout.admodule_earnapp_adlist_item;
		public static final int admodule_earnnormal_adlist_item = R.layout.admodule_earnnormal_adlist_item;
		public static final int admodule_insert_adv_layout = R.layout.admodule_insert_adv_layout;
		public static final int act_download_manager_layout = R.layout.act_download_manager_layout;
		public static final int common_loading_layout = R.layout.common_loading_layout;
		public static final int common_toast_layout = R.layout.common_toast_layout;
		public static final int dlg_alert_dialog_layout = R.layout.dlg_alert_dialog_layout;
		public static final int item_child_download_manager_layout = R.layout.item_child_download_manager_layout;
		public static final int item_group_download_manager_layout = R.layout.item_group_download_manager_layout;
		public static final int rv3_update_app_dialog_layout = R.layout.rv3_update_app_dialog_layout;
		public static final int wgt_download_btn = R.layout.wgt_download_btn;
		public static final int wgt_download_notification_layout = R.layout.wgt_download_notification_layout;
	}
	
	/**
	 * View ids from R.id, used with findViewById on an inflated layout. An id finds a view only if
	 * that layout contains it, and findViewById returns null otherwise, so pairing a view id with
	 * the wrong layout fails only at run time.
	 */
	public static final class ViewIds {
		public static final int earn_base_listview = R.id.earn_base_listview;
		/**
		 * iv_binner and tv_earn_feeds_desc are the two ids the earn-normal adapter looks up in
		 * each new row, one for the image and one for the text.
		 */
		public static final int iv_binner = R.id.iv_binner;
		public static final int iv_content = R.id.iv_content;
		public static final int tv_desc = R.id.tv_desc;
		public static final int tv_earn_feeds_desc = R.id.tv_earn_feeds_desc;
		public static final int ll_no_adv = R.id.ll_no_adv;
		public static final int tv_jump = R.id.tv_jump;
		public static final int v_loading = R.id.v_loading;
		public static final int v_loading_main = R.id.v_loading_main;
		public static final int v_loading_mask = R.id.v_loading_mask;
		public static final int act_book_category_viewpage = R.id.act_book_category_viewpage;
		public static final int ib_down = R.id.ib_down;
		public static final int ivbtn_calender = R.id.ivbtn_calender;
		public static final int iv_icon = R.id.iv_icon;
		public static final int llyt_calender_content = R.id.llyt_calender_content;
		public static final int ll_foot = R.id.ll_foot;
		public static final int rl_head = R.id.rl_head;
		public static final int tv_data = R.id.tv_data;
		public static final int tv_footer = R.id.tv_footer;
		public static final int tv_tip_content = R.id.tv_tip_content;
		public static final int monthDateView = R.id.monthDateView;
		public static final int title_left_imagebutton = R.id.title_left_imagebutton;
		public static final int act_download_listview = R.id.act_download_listview;
		/**
		 * The alert_ ids form one set and the dlg_upgrade_ ids below form another; code that looks
		 * them up expects each set in the same inflated view.
		 */
		public static final int alert_btn_line = R.id.alert_btn_line;
		public static final int alert_left_btn = R.id.alert_left_btn;
		public static final int alert_msg_view = R.id.alert_msg_view;
		public static final int alert_right_btn = R.id.alert_right_btn;
		public static final int alert_title_line_view = R.id.alert_title_line_view;
		public static final int alert_title_view = R.id.alert_title_view;
		public static final int dlg_upgrade_btn_line = R.id.dlg_upgrade_btn_line;
		public static final int dlg_upgrade_description_view = R.id.dlg_upgrade_description_view;
		public static final int dlg_upgrade_left_btn = R.id.dlg_upgrade_left_btn;
		public static final int dlg_upgrade_right_btn = R.id.dlg_upgrade_right_btn;
		public static final int dlg_upgrade_title_view = R.id.dlg_upgrade_title_view;
		public static final int earn_dl_view = R.id.earn_dl_view;
		public static final int earn_feeds_view = R.id.earn_feeds_view;
		/**
		 * The item_download_, item_group_download_ and wgt_download ids are separate sets; keep
		 * each set in step with the layout it is looked up in.
		 */
		public static final int item_download_btn = R.id.item_download_btn;
		public static final int item_download_date_view = R.id.item_download_date_view;
		public static final int item_download_divider = R.id.item_download_divider;
		public static final int item_download_icon_view = R.id.item_download_icon_view;
		public static final int item_download_name_view = R.id.item_download_name_view;
		public static final int item_download_size_view = R.id.item_download_size_view;
		public static final int item_group_download_empty_view = R.id.item_group_download_empty_view;
		public static final int item_group_download_title_view = R.id.item_group_download_title_view;
		public static final int linearLayout = R.id.linearLayout;
		public static final int main_layout = R.id.main_layout;
		public static final int promotion_text = R.id.promotion_text;
		public static final int tv_already_installed = R.id.tv_already_installed;
		public static final int tv_appdes = R.id.tv_appdes;
		public static final int tv_appname = R.id.tv_appname;
		public static final int tv_apsize = R.id.tv_apsize;
		public static final int tv_down_desc = R.id.tv_down_desc;
		public static final int tv_title = R.id.tv_title;
		public static final int txt_tip = R.id.txt_tip;
		public static final int txt_title = R.id.txt_title;
		public static final int wgt_download_button = R.id.wgt_download_button;
		public static final int wgt_download_progress = R.id.wgt_download_progress;
		public static final int wgt_downloading_icon_view = R.id.wgt_downloading_icon_view;
		public static final int wgt_downloading_progress = R.id.wgt_downloading_progress;
		public static final int wgt_downloading_title_view = R.id.wgt_downloading_title_view;
	}
	
	/**
	 * Dimension ids from R.dimen; Resources.getDimension or getDimensionPixelSize turns them into
	 * sizes for the current screen density at run time, so one id can give different pixel values
	 * on different devices.
	 */
	public static final class DimenIds {
		public static final int admodule_imageview_height = R.dimen.admodule_imageview_height;
		public static final int admodule_imageview_width = R.dimen.admodule_imageview_width;
		public static final int adv_freed_imageview_height = R.dimen.adv_freed_imageview_height;
		public static final int adv_freed_imageview_width = R.dimen.adv_freed_imageview_width;
		/**
		 * Landscape and portrait heights are two ids; code that uses them must choose by
		 * orientation itself, since this table does not.
		 */
		public static final int adv_imageview_height_landscape = R.dimen.adv_imageview_height_landscape;
		public static final int adv_imageview_height_portrait = R.dimen.adv_imageview_height_portrait;
		public static final int adv_imageview_width = R.dimen.adv_imageview_width;
	}
	
	/**
	 * String ids from R.string, resolved with Context.getString. Some are format strings: the
	 * adapter passes a money value as a format argument with the admodule_txt_onclick_earn_normal
	 * ids, so their text must keep a matching placeholder.
	 */
	public static final class StringIds {
		public static final int admodule_txt_daily_welfare = R.string.admodule_txt_daily_welfare;
		public static final int admodule_txt_down_install = R.string.admodule_txt_down_install;
		public static final int admodule_txt_get_ad_fail = R.string.admodule_txt_get_ad_fail;
		public static final int admodule_txt_make_tongbi =  R.string.admodule_txt_make_tongbi;
		public static final int admodule_txt_down_app_reminder =  R.string.admodule_txt_down_app_reminder;
		public static final int admodule_txt_earn_balance_footer =  R.string.admodule_txt_earn_balance_footer;
		public static final int admodule_txt_earn_balance =  R.string.admodule_txt_earn_balance;
		public static final int admodule_txt_get_all_already_tongbi =  R.string.admodule_txt_get_all_already_tongbi;
		public static final int admodule_txt_app_sdk_size = R.string.admodule_txt_app_sdk_size;
		public static final int admodule_txt_app_size = R.string.admodule_txt_app_size;
		public static final int admodule_txt_a_key_award = R.string.admodule_txt_a_key_award;
		public static final int admodule_txt_app_make_tongbi = R.string.admodule_txt_app_make_tongbi;
		public static final int admodule_txt_app_make_daijingjuan = R.string.admodule_txt_app_make_daijingjuan;
		public static final int admodule_txt_common_cancel =  R.string.admodule_txt_common_cancel;
		public static final int admodule_txt_get_tongbi_fail = R.string.admodule_txt_get_tongbi_fail;
		public static final int admodule_txt_get_today_already_tongbi =  R.string.admodule_txt_get_today_already_tongbi;
		/**
		 * The adapter picks among these four by repayType and click state: 1 and 2 for repayType 1
		 * unclicked and clicked, 3 and 4 for repayType 2 unclicked and clicked.
		 */
		public static final int admodule_txt_onclick_earn_normal1 = R.string.admodule_txt_onclick_earn_normal1;
		public static final int admodule_txt_onclick_earn_normal2 = R.string.admodule_txt_onclick_earn_normal2;
		public static final int admodule_txt_onclick_earn_normal3 = R.string.admodule_txt_onclick_earn_normal3;
		public static final int admodule_txt_onclick_earn_normal4 = R.string.admodule_txt_onclick_earn_normal4;
		/**
		 * From here entries drop the admodule_txt_ prefix; cancel and admodule_txt_common_cancel
		 * are separate resources although their names overlap.
		 */
		public static final int cancel = R.string.cancel;
		public static final int confirm = R.string.confirm;
		public static final int alert_title = R.string.alert_title;
		public static final int txt_io_error = R.string.txt_io_error;
		public static final int txt_no_network = R.string.txt_no_network;
		public static final int txt_sdcard_no_use = R.string.txt_sdcard_no_use;
		public static final int txt_server_error = R.string.txt_server_error;
		public static final int txt_server_no_use = R.string.txt_server_no_use;
		public static final int yester = R.string.yester;
		public static final int cmmn_check_download = R.string.cmmn_check_download;
		public static final int cmmn_check_upgrade = R.string.cmmn_check_upgrade;
		public static final int cmmn_check_version_fail = R.string.cmmn_check_version_fail;
		public static final int cmmn_continue = R.string.cmmn_continue;
		public static final int cmmn_download = R.string.cmmn_download;
		public static final int cmmn_download_delete = R.string.cmmn_download_delete;
		public static final int cmmn_downloaded = R.string.cmmn_downloaded;
		public static final int cmmn_downloading = R.string.cmmn_downloading;
		public static final int cmmn_is_new_version = R.string.cmmn_is_new_version;
		public static final int cmmn_pause = R.string.cmmn_pause;
		public static final int cmmn_unknown = R.string.cmmn_unknown;
		public static final int cmmn_upgrade_fail = R.string.cmmn_upgrade_fail;
		public static final int cmmn_waiting = R.string.cmmn_waiting;
		public static final int txt_data_format_error = R.string.txt_data_format_error;
		public static final int txt_download_fail = R.string.txt_download_fail;
		public static final int txt_download_finish = R.string.txt_download_finish;
		public static final int txt_downloading = R.string.txt_downloading;
		public static final int txt_download_manager = R.string.txt_download_manager;
		public static final int txt_loading = R.string.txt_loading;
		public static final int txt_no_network_for_download = R.string.txt_no_network_for_download;
		public static final int cmmn_download_file_size = R.string.cmmn_download_file_size;
		public static final int cmmn_download_tip1 = R.string.cmmn_download_tip1;
		public static final int cmmn_download_tip2 = R.string.cmmn_download_tip2;
		public static final int find_new_version_no_description = R.string.find_new_version_no_description;
		public static final int cmmn_upgrade_downloading = R.string.cmmn_upgrade_downloading;
		public static final int update_now = R.string.update_now;
		public static final int download_notification = R.string.download_notification;
		public static final int comm_app_install_succees = R.string.comm_app_install_succees;
		public static final int comm_install = R.string.comm_install;
		public static final int comm_net_error = R.string.comm_net_error;
		public static final int find_new_version = R.string.find_new_version;
		public static final int comm_download_tip3 = R.string.comm_download_tip3;
	}
}
