package com.lorsatia.tbird.core;

public final class R {
    private R() {
    }

    public static final class styleable {
        public static final int[] FontFamily = {R.attr.fontProviderAuthority, R.attr.fontProviderCerts, R.attr.fontProviderFetchStrategy, R.attr.fontProviderFetchTimeout, R.attr.fontProviderPackage, R.attr.fontProviderQuery};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, R.attr.font, R.attr.fontStyle, R.attr.fontWeight};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;

        private styleable() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131820981;
        public static final int TextAppearance_Compat_Notification_Info = 2131820982;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131820984;
        public static final int TextAppearance_Compat_Notification_Time = 2131820987;
        public static final int TextAppearance_Compat_Notification_Title = 2131820989;
        public static final int Widget_Compat_NotificationActionContainer = 2131821123;
        public static final int Widget_Compat_NotificationActionText = 2131821124;

        private style() {
        }
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131755623;

        private string() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131427512;
        public static final int notification_action_tombstone = 2131427513;
        public static final int notification_template_custom_big = 2131427520;
        public static final int notification_template_icon_group = 2131427521;
        public static final int notification_template_part_chronometer = 2131427525;
        public static final int notification_template_part_time = 2131427526;

        private layout() {
        }
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131361804;

        private integer() {
        }
    }

    public static final class id {
        public static final int action_container = 2131296270;
        public static final int action_divider = 2131296272;
        public static final int action_image = 2131296273;
        public static final int action_text = 2131296279;
        public static final int actions = 2131296280;
        public static final int async = 2131296306;
        public static final int blocking = 2131296321;
        public static final int chronometer = 2131296378;
        public static final int forever = 2131296462;
        public static final int icon = 2131296488;
        public static final int icon_group = 2131296490;
        public static final int info = 2131296504;
        public static final int italic = 2131296507;
        public static final int line1 = 2131296539;
        public static final int line3 = 2131296540;
        public static final int normal = 2131296621;
        public static final int notification_background = 2131296622;
        public static final int notification_main_column = 2131296623;
        public static final int notification_main_column_container = 2131296624;
        public static final int right_icon = 2131296663;
        public static final int right_side = 2131296664;
        public static final int tag_transition_group = 2131296801;
        public static final int text = 2131296803;
        public static final int text2 = 2131296805;
        public static final int time = 2131296816;
        public static final int title = 2131296817;

        private id() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131231238;
        public static final int notification_bg = 2131231239;
        public static final int notification_bg_low = 2131231240;
        public static final int notification_bg_low_normal = 2131231241;
        public static final int notification_bg_low_pressed = 2131231242;
        public static final int notification_bg_normal = 2131231243;
        public static final int notification_bg_normal_pressed = 2131231244;
        public static final int notification_icon_background = 2131231245;
        public static final int notification_template_icon_bg = 2131231246;
        public static final int notification_template_icon_low_bg = 2131231247;
        public static final int notification_tile_bg = 2131231248;
        public static final int notify_panel_notification_icon_bg = 2131231249;

        private drawable() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165284;
        public static final int compat_button_inset_vertical_material = 2131165285;
        public static final int compat_button_padding_horizontal_material = 2131165286;
        public static final int compat_button_padding_vertical_material = 2131165287;
        public static final int compat_control_corner_material = 2131165288;
        public static final int notification_action_icon_size = 2131165404;
        public static final int notification_action_text_size = 2131165405;
        public static final int notification_big_circle_margin = 2131165406;
        public static final int notification_content_margin_start = 2131165407;
        public static final int notification_large_icon_height = 2131165408;
        public static final int notification_large_icon_width = 2131165409;
        public static final int notification_main_column_padding_top = 2131165410;
        public static final int notification_media_narrow_margin = 2131165411;
        public static final int notification_right_icon_size = 2131165412;
        public static final int notification_right_side_padding_top = 2131165413;
        public static final int notification_small_icon_background_padding = 2131165414;
        public static final int notification_small_icon_size_as_large = 2131165415;
        public static final int notification_subtext_size = 2131165416;
        public static final int notification_top_pad = 2131165417;
        public static final int notification_top_pad_large_text = 2131165418;

        private dimen() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131099789;
        public static final int notification_icon_bg_color = 2131099790;
        public static final int ripple_material_light = 2131099814;
        public static final int secondary_text_default_material_light = 2131099816;

        private color() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;

        private bool() {
        }
    }

    public static final class attr {
        public static final int font = 2130968792;
        public static final int fontProviderAuthority = 2130968794;
        public static final int fontProviderCerts = 2130968795;
        public static final int fontProviderFetchStrategy = 2130968796;
        public static final int fontProviderFetchTimeout = 2130968797;
        public static final int fontProviderPackage = 2130968798;
        public static final int fontProviderQuery = 2130968799;
        public static final int fontStyle = 2130968800;
        public static final int fontWeight = 2130968801;

        private attr() {
        }
    }
}
