package com.github.jjobes.slidedaytimepicker;

public final class R {
    public static final class attr {
        public static final int font = 2130772260;
        public static final int fontProviderAuthority = 2130772253;
        public static final int fontProviderCerts = 2130772256;
        public static final int fontProviderFetchStrategy = 2130772257;
        public static final int fontProviderFetchTimeout = 2130772258;
        public static final int fontProviderPackage = 2130772254;
        public static final int fontProviderQuery = 2130772255;
        public static final int fontStyle = 2130772259;
        public static final int fontWeight = 2130772261;
    }

    public static final class array {
        public static final int days_array = 2131558400;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131361792;
    }

    public static final class color {
        public static final int gray_holo_dark = 2131492935;
        public static final int gray_holo_light = 2131492936;
        public static final int notification_action_color_filter = 2131492864;
        public static final int notification_icon_bg_color = 2131492955;
        public static final int notification_material_background_media_default_color = 2131492956;
        public static final int primary_text_default_material_dark = 2131492963;
        public static final int ripple_material_light = 2131492971;
        public static final int secondary_text_default_material_dark = 2131492972;
        public static final int secondary_text_default_material_light = 2131492973;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131230938;
        public static final int compat_button_inset_vertical_material = 2131230939;
        public static final int compat_button_padding_horizontal_material = 2131230940;
        public static final int compat_button_padding_vertical_material = 2131230941;
        public static final int compat_control_corner_material = 2131230942;
        public static final int notification_action_icon_size = 2131230991;
        public static final int notification_action_text_size = 2131230992;
        public static final int notification_big_circle_margin = 2131230993;
        public static final int notification_content_margin_start = 2131230746;
        public static final int notification_large_icon_height = 2131230994;
        public static final int notification_large_icon_width = 2131230995;
        public static final int notification_main_column_padding_top = 2131230747;
        public static final int notification_media_narrow_margin = 2131230748;
        public static final int notification_right_icon_size = 2131230996;
        public static final int notification_right_side_padding_top = 2131230744;
        public static final int notification_small_icon_background_padding = 2131230997;
        public static final int notification_small_icon_size_as_large = 2131230998;
        public static final int notification_subtext_size = 2131230999;
        public static final int notification_top_pad = 2131231000;
        public static final int notification_top_pad_large_text = 2131231001;
    }

    public static final class drawable {
        public static final int notification_action_background = 2130837862;
        public static final int notification_bg = 2130837863;
        public static final int notification_bg_low = 2130837864;
        public static final int notification_bg_low_normal = 2130837865;
        public static final int notification_bg_low_pressed = 2130837866;
        public static final int notification_bg_normal = 2130837867;
        public static final int notification_bg_normal_pressed = 2130837868;
        public static final int notification_icon_background = 2130837869;
        public static final int notification_template_icon_bg = 2130838175;
        public static final int notification_template_icon_low_bg = 2130838176;
        public static final int notification_tile_bg = 2130837870;
        public static final int notify_panel_notification_icon_bg = 2130837871;
        public static final int selection_divider = 2130838050;
    }

    public static final class id {
        public static final int action0 = 2131624430;
        public static final int action_container = 2131624427;
        public static final int action_divider = 2131624434;
        public static final int action_image = 2131624428;
        public static final int action_text = 2131624429;
        public static final int actions = 2131624442;
        public static final int async = 2131624020;
        public static final int blocking = 2131624021;
        public static final int buttonHorizontalDivider = 2131624478;
        public static final int buttonVerticalDivider = 2131624479;
        public static final int cancelButton = 2131624322;
        public static final int cancel_action = 2131624431;
        public static final int chronometer = 2131624439;
        public static final int customTab = 2131624280;
        public static final int dayPicker = 2131624363;
        public static final int end_padder = 2131624445;
        public static final int forever = 2131624022;
        public static final int icon = 2131624047;
        public static final int icon_group = 2131624443;
        public static final int info = 2131624440;
        public static final int italic = 2131624023;
        public static final int line1 = 2131623943;
        public static final int line3 = 2131623944;
        public static final int media_actions = 2131624433;
        public static final int normal = 2131623986;
        public static final int notification_background = 2131624441;
        public static final int notification_main_column = 2131624436;
        public static final int notification_main_column_container = 2131624435;
        public static final int okButton = 2131624480;
        public static final int right_icon = 2131624444;
        public static final int right_side = 2131624437;
        public static final int slidingTabLayout = 2131624476;
        public static final int status_bar_latest_event_content = 2131624432;
        public static final int tabText = 2131624281;
        public static final int text = 2131623952;
        public static final int text2 = 2131623953;
        public static final int time = 2131624438;
        public static final int timePicker = 2131624404;
        public static final int title = 2131623956;
        public static final int viewPager = 2131624477;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131427333;
        public static final int status_bar_notification_info_maxnum = 2131427342;
    }

    public static final class layout {
        public static final int custom_tab = 2130968633;
        public static final int fragment_day = 2130968661;
        public static final int fragment_time = 2130968667;
        public static final int notification_action = 2130968695;
        public static final int notification_action_tombstone = 2130968696;
        public static final int notification_media_action = 2130968697;
        public static final int notification_media_cancel_action = 2130968698;
        public static final int notification_template_big_media = 2130968699;
        public static final int notification_template_big_media_custom = 2130968700;
        public static final int notification_template_big_media_narrow = 2130968701;
        public static final int notification_template_big_media_narrow_custom = 2130968702;
        public static final int notification_template_custom_big = 2130968703;
        public static final int notification_template_icon_group = 2130968704;
        public static final int notification_template_lines_media = 2130968705;
        public static final int notification_template_media = 2130968706;
        public static final int notification_template_media_custom = 2130968707;
        public static final int notification_template_part_chronometer = 2130968708;
        public static final int notification_template_part_time = 2130968709;
        public static final int slide_day_time_picker = 2130968724;
    }

    public static final class string {
        public static final int friday = 2131165627;
        public static final int monday = 2131165642;
        public static final int saturday = 2131165652;
        public static final int status_bar_notification_info_overflow = 2131165212;
        public static final int sunday = 2131165673;
        public static final int tab_day = 2131165676;
        public static final int tab_time = 2131165677;
        public static final int thursday = 2131165678;
        public static final int tuesday = 2131165681;
        public static final int wednesday = 2131165682;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131296268;
        public static final int AppTheme = 2131296437;
        public static final int TextAppearance_Compat_Notification = 2131296401;
        public static final int TextAppearance_Compat_Notification_Info = 2131296402;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131296403;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131296587;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131296588;
        public static final int TextAppearance_Compat_Notification_Media = 2131296404;
        public static final int TextAppearance_Compat_Notification_Time = 2131296405;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131296406;
        public static final int TextAppearance_Compat_Notification_Title = 2131296407;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131296408;
        public static final int Widget_Compat_NotificationActionContainer = 2131296409;
        public static final int Widget_Compat_NotificationActionText = 2131296410;
    }

    public static final class styleable {
        public static final int[] FontFamily = new int[]{2130772253, 2130772254, 2130772255, 2130772256, 2130772257, 2130772258};
        public static final int FontFamilyFont_font = 1;
        public static final int FontFamilyFont_fontStyle = 0;
        public static final int FontFamilyFont_fontWeight = 2;
        public static final int[] FontFamilyFont = new int[]{2130772259, 2130772260, 2130772261};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 3;
        public static final int FontFamily_fontProviderFetchStrategy = 4;
        public static final int FontFamily_fontProviderFetchTimeout = 5;
        public static final int FontFamily_fontProviderPackage = 1;
        public static final int FontFamily_fontProviderQuery = 2;
    }
}
