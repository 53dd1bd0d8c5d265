/*
 * Fixed int resource ids, grouped into views, drawables and layouts, that are referenced as
 * constants instead of through a generated R class. In the push code shown, only doGetMsgData
 * reads them: the push_notification layout, the notification_icon, notification_title and
 * notification_name views, and the push drawable. Each value is used exactly as written, so it has
 * to equal the id the packaged resources carry, and nothing here checks that.
 */
package com.cysanor.push;

public final class PushResources {
	/**
	 * View ids for setImageViewResource and setTextViewText calls. Each must name a view inside
	 * whichever layout the RemoteViews was built from.
	 */
	public static final class ViewIds {
		public static final int v_loading_main = 0x7f07006a;
		public static final int v_loading = 0x7f07006b;
		public static final int v_loading_mask = 0x7f07006c;
		public static final int txt_tip = 0x7f07000e;
		public static final int txt_title = 0x7f07000f;
		public static final int dlg_upgrade_title_view = 0x7f070154;
		public static final int dlg_upgrade_description_view = 0x7f070155;
		public static final int dlg_upgrade_btn_line = 0x7f070157;
		public static final int dlg_upgrade_left_btn = 0x7f070156;
		public static final int dlg_upgrade_right_btn = 0x7f070158;
		public static final int item_download_icon_view = 0x7f070084;
		public static final int item_download_name_view = 0x7f070085;
		public static final int item_download_size_view = 0x7f070086;
		public static final int item_download_date_view = 0x7f070087;
		public static final int item_download_divider = 0x7f070088;
		public static final int linearLayout = 0x7f070213;
		public static final int alert_title_view = 0x7f070070;
		public static final int alert_title_line_view = 0x7f070071;
		public static final int alert_msg_view = 0x7f070072;
		public static final int alert_left_btn = 0x7f070073;
		public static final int alert_btn_line = 0x7f070074;
		public static final int alert_right_btn = 0x7f070075;
		public static final int main_layout = 0x7f070035;
		public static final int title_left_imagebutton = 0x7f070038;
		public static final int act_download_listview = 0x7f070039;
		public static final int wgt_download_button = 0x7f070210;
		public static final int wgt_downloading_icon_view = 0x7f070212;
		public static final int wgt_downloading_title_view = 0x7f070214;
		public static final int wgt_download_progress = 0x7f070211;
		public static final int wgt_downloading_progress = 0x7f070215;
		public static final int item_group_download_empty_view = 0x7f07008a;
		public static final int item_group_download_title_view = 0x7f070089;
		/**
		 * The push notification's slots: notification_icon receives the push drawable,
		 * notification_title receives the payload title and notification_name receives the payload
		 * content.
		 */
		public static final int notification_background = 0x7f07009d;
		public static final int notification_icon = 0x7f07009f;
		public static final int notification_layout = 0x7f07009e;
		public static final int notification_title = 0x7f0700a0;
		public static final int notification_name = 0x7f0700a1;
		public static final int item_download_btn = 0x7f07005f;
	}
	
	/**
	 * Drawable ids for icons and image views.
	 */
	public static final class DrawableIds{
		public static final int rv3_common_dialog_button_bg_selector = 0x7f0200ab;
		public static final int rv3_common_loading = 0x7f0200ac;
		public static final int rv3_common_toast_bg = 0x7f0200ae;
		public static final int rv3_old_icon_btn_nav_back_pressed = 0x7f0200f1;
		public static final int rv3_old_icon_btn_nav_back_default = 0x7f0200f0;
		public static final int rv3_old_btn_nav_back_selector = 0x7f0200ef;
		public static final int rv3_old_icon_btn_nav_back_rotate_selector = 0x7f0200f4;
		public static final int rv3_old_icon_btn_nav_back_rotate_pressed = 0x7f0200f3;
		public static final int rv3_old_icon_btn_nav_back_rotate_default = 0x7f0200f2;
		public static final int bg_downloading_noti_progress = 0x7f020026;
		public static final int ad_download_history = 0x7f020001;
		public static final int selector_bg_download_btn = 0x7f02015b;
		public static final int selector_cmmn_list = 0x7f020164;
		public static final int bg_download_progress = 0x7f020025;
		public static final int logo = 0x7f02006d;
		/**
		 * Used twice for push: as the status bar icon of the notification and as the image inside
		 * its custom layout.
		 */
		public static final int push = 0x7f020072;
		public static final int rv411_book_category_cursor = 0x7f020121;
		public static final int ad_app_default = 0x7f020000;
		public static final int rv4_nav_bar_bg = 0x7f02014b;
		public static final int icon_download_group = 0x7f02004c;
	}
	
	/**
	 * Layout ids that can be inflated by id, including by RemoteViews in another process.
	 */
	public static final class LayoutIds{
		
		public static final int common_loading_layout = 0x7f03000d;
		public static final int common_toast_layout = 0x7f03000e;
		public static final int dlg_alert_dialog_layout = 0x7f030012;
		public static final int item_child_download_manager_layout = 0x7f030018;        
		public static final int wgt_download_btn = 0x7f030074;
		public static final int wgt_download_notification_layout = 0x7f030075;
		public static final int rv3_update_app_dialog_layout = 0x7f030047;
		public static final int act_download_manager_layout = 0x7f030001;
		public static final int item_group_download_manager_layout = 0x7f030019;                         
		/**
		 * RemoteViews inflates this under the app's own package name, so the id has to resolve
		 * within that package's layouts.
		 */
		public static final int push_notification=0x7f030020;
	}
	
	
	
}
