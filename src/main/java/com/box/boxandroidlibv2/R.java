package com.box.boxandroidlibv2;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class drawable {
        public static final int boxandroidlibv2_box_background_header=0x7f0200ad;
        public static final int boxandroidlibv2_btn_bar_press=0x7f0200ae;
        public static final int boxandroidlibv2_btn_bar_selector=0x7f0200af;
        public static final int boxandroidlibv2_btn_bar_white=0x7f0200b0;
        public static final int boxandroidlibv2_btn_cta_blue=0x7f0200b1;
        public static final int boxandroidlibv2_btn_cta_blue_press=0x7f0200b2;
        public static final int boxandroidlibv2_btn_cta_states=0x7f0200b3;
        public static final int boxandroidlibv2_btn_round_blue=0x7f0200b4;
        public static final int boxandroidlibv2_btn_round_blue_press=0x7f0200b5;
        public static final int boxandroidlibv2_btn_toggle_round_blue_states=0x7f0200b6;
        public static final int boxandroidlibv2_ic_breadcrumb_arrow=0x7f0200b8;
        public static final int boxandroidlibv2_ic_newfolder=0x7f0200b9;
        public static final int boxandroidlibv2_ic_progress_spinner=0x7f0200ba;
        public static final int boxandroidlibv2_line_divider=0x7f0200bc;
        public static final int boxandroidlibv2_list_item_divider=0x7f0200bd;
        public static final int boxandroidlibv2_list_item_selector=0x7f0200be;
        public static final int boxandroidlibv2_list_selected_state=0x7f0200bf;
        public static final int boxandroidlibv2_modal_divider=0x7f0200c0;
        public static final int boxandroidlibv2_navigation_selector=0x7f0200c1;
        public static final int boxandroidlibv2_progress_spinner=0x7f0200c2;
        public static final int boxandroidlibv2_rectangle_light_blue=0x7f0200c3;
        public static final int boxandroidlibv2_rectangle_light_grey=0x7f0200c4;
        public static final int boxandroidlibv2_generic=0x7f0200b7;
        public static final int boxandroidlibv2_icon_folder_personal=0x7f0200bb;
    }
    public static final class layout {
        public static final int boxandroidlibv2_activity_oauth=0x7f030026;
        public static final int boxandroidlibv2_alert_dialog_text_entry=0x7f030027;
        public static final int boxandroidlibv2_box_folder_list_item=0x7f030028;
        public static final int boxandroidlibv2_box_list_item=0x7f030029;
        public static final int boxandroidlibv2_custom_title=0x7f03002a;
        public static final int boxandroidlibv2_layout_file_picker=0x7f03002b;
        public static final int boxandroidlibv2_layout_folder_picker=0x7f03002c;
        public static final int boxandroidlibv2_layout_picker=0x7f03002d;
        public static final int boxandroidlibv2_navigation_dropdown_item_folder=0x7f03002e;
        public static final int boxandroidlibv2_navigation_item_folder=0x7f03002f;
    }
    public static final class id {
        public static final int oauthview=0x7f0e0153;
        public static final int username_view=0x7f0e0154;
        public static final int username_edit=0x7f0e0155;
        public static final int password_view=0x7f0e0156;
        public static final int password_edit=0x7f0e0157;
        public static final int boxItemMain=0x7f0e0158;
        public static final int name=0x7f0e015a;
        public static final int icon=0x7f0e0069;
        public static final int metaline=0x7f0e015b;
        public static final int metaline_description=0x7f0e015c;
        public static final int customTitle=0x7f0e015d;
        public static final int spinner=0x7f0e0159;
        public static final int folderChooserSpinner=0x7f0e015e;
        public static final int transfersLayout=0x7f0e0160;
        public static final int btnChoose=0x7f0e0161;
        public static final int PickerListView=0x7f0e015f;
        public static final int textView_navigationItem=0x7f0e0162;
    }
    public static final class string {
        public static final int boxandroidlibv2_Authenticating=0x7f0801f4;
        public static final int boxandroidlibv2_Cancel=0x7f0801f5;
        public static final int boxandroidlibv2_Continue=0x7f0801f6;
        public static final int boxandroidlibv2_Create_folder=0x7f0801f7;
        public static final int boxandroidlibv2_Go_back=0x7f0801f8;
        public static final int boxandroidlibv2_Please_wait=0x7f0801f9;
        public static final int boxandroidlibv2_Problem_fetching_folder=0x7f0801fa;
        public static final int boxandroidlibv2_Security_Warning=0x7f0801fb;
        public static final int boxandroidlibv2_Select=0x7f0801fc;
        public static final int boxandroidlibv2_There_are_problems_with_the_security_certificate_for_this_site=0x7f0801fd;
        public static final int boxandroidlibv2_alert_dialog_cancel=0x7f0801fe;
        public static final int boxandroidlibv2_alert_dialog_ok=0x7f0801ff;
        public static final int boxandroidlibv2_alert_dialog_text_entry=0x7f080201;
        public static final int boxandroidlibv2_alert_dialog_password=0x7f080200;
        public static final int boxandroidlibv2_alert_dialog_username=0x7f080202;
        public static final int boxandroidlibv2_ssl_should_not_proceed=0x7f080209;
        public static final int boxandroidlibv2_ssl_error_warning_UNTRUSTED=0x7f080208;
        public static final int boxandroidlibv2_ssl_error_warning_EXPIRED=0x7f080204;
        public static final int boxandroidlibv2_ssl_error_warning_ID_MISMATCH=0x7f080205;
        public static final int boxandroidlibv2_ssl_error_warning_NOT_YET_VALID=0x7f080207;
        public static final int boxandroidlibv2_ssl_error_warning_DATE_INVALID=0x7f080203;
        public static final int boxandroidlibv2_ssl_error_warning_INVALID=0x7f080206;
        public static final int boxandroidlibv2_title_activity_oauth=0x7f08020a;
    }
    public static final class style {
        public static final int Theme_Boxandroidlibv2_DialogNoTitle=0x7f0b0023;
    }
}
