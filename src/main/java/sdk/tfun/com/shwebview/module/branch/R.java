package sdk.tfun.com.shwebview.module.branch;

public final class R {
    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static final int adSize = 2130837538;
        public static final int adSizes = 2130837539;
        public static final int adUnitId = 2130837540;
        public static final int buttonSize = 2130837572;
        public static final int circleCrop = 2130837586;
        public static final int colorScheme = 2130837601;
        public static final int imageAspectRatio = 2130837679;
        public static final int imageAspectRatioAdjust = 2130837680;
        public static final int scopeUris = 2130837741;
    }

    public static final class color {
        private color() {
        }

        public static final int common_google_signin_btn_text_dark = 2130968642;
        public static final int common_google_signin_btn_text_dark_default = 2130968643;
        public static final int common_google_signin_btn_text_dark_disabled = 2130968644;
        public static final int common_google_signin_btn_text_dark_focused = 2130968645;
        public static final int common_google_signin_btn_text_dark_pressed = 2130968646;
        public static final int common_google_signin_btn_text_light = 2130968647;
        public static final int common_google_signin_btn_text_light_default = 2130968648;
        public static final int common_google_signin_btn_text_light_disabled = 2130968649;
        public static final int common_google_signin_btn_text_light_focused = 2130968650;
        public static final int common_google_signin_btn_text_light_pressed = 2130968651;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int common_full_open_on_phone = 2131099779;
        public static final int common_google_signin_btn_icon_dark = 2131099780;
        public static final int common_google_signin_btn_icon_dark_focused = 2131099781;
        public static final int common_google_signin_btn_icon_dark_normal = 2131099782;
        public static final int common_google_signin_btn_icon_light = 2131099785;
        public static final int common_google_signin_btn_icon_light_focused = 2131099786;
        public static final int common_google_signin_btn_icon_light_normal = 2131099787;
        public static final int common_google_signin_btn_text_dark = 2131099789;
        public static final int common_google_signin_btn_text_dark_focused = 2131099790;
        public static final int common_google_signin_btn_text_dark_normal = 2131099791;
        public static final int common_google_signin_btn_text_light = 2131099794;
        public static final int common_google_signin_btn_text_light_focused = 2131099795;
        public static final int common_google_signin_btn_text_light_normal = 2131099796;
        public static final int ic_plusone_medium_off_client = 2131099802;
        public static final int ic_plusone_small_off_client = 2131099803;
        public static final int ic_plusone_standard_off_client = 2131099804;
        public static final int ic_plusone_tall_off_client = 2131099805;
    }

    public static final class id {
        private id() {
        }

        public static final int adjust_height = 2131165244;
        public static final int adjust_width = 2131165245;
        public static final int auto = 2131165250;
        public static final int button = 2131165273;
        public static final int center = 2131165277;
        public static final int dark = 2131165301;
        public static final int icon_only = 2131165323;
        public static final int light = 2131165334;
        public static final int none = 2131165348;
        public static final int normal = 2131165349;
        public static final int progressBar = 2131165359;
        public static final int radio = 2131165363;
        public static final int standard = 2131165398;
        public static final int text = 2131165412;
        public static final int text2 = 2131165413;
        public static final int wide = 2131165439;
        public static final int wrap_content = 2131165441;
    }

    public static final class integer {
        private integer() {
        }

        public static final int google_play_services_version = 2131230724;
    }

    public static final class string {
        private string() {
        }

        public static final int common_google_play_services_enable_button = 2131492920;
        public static final int common_google_play_services_enable_text = 2131492921;
        public static final int common_google_play_services_enable_title = 2131492922;
        public static final int common_google_play_services_install_button = 2131492923;
        public static final int common_google_play_services_install_text = 2131492924;
        public static final int common_google_play_services_install_title = 2131492925;
        public static final int common_google_play_services_notification_ticker = 2131492927;
        public static final int common_google_play_services_unknown_issue = 2131492928;
        public static final int common_google_play_services_unsupported_text = 2131492929;
        public static final int common_google_play_services_update_button = 2131492930;
        public static final int common_google_play_services_update_text = 2131492931;
        public static final int common_google_play_services_update_title = 2131492932;
        public static final int common_google_play_services_updating_text = 2131492933;
        public static final int common_google_play_services_wear_update_text = 2131492934;
        public static final int common_open_on_phone = 2131492935;
        public static final int common_signin_button_text = 2131492936;
        public static final int common_signin_button_text_long = 2131492937;
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int[] AdsAttrs = new int[]{2130837538, 2130837539, 2130837540};

        public static final int AdsAttrs_adSize = 0;

        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;

        public static final int[] LoadingImageView = new int[]{2130837586, 2130837679, 2130837680};

        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int[] SignInButton = new int[]{2130837572, 2130837601, 2130837741};


        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;

        public static final int SignInButton_scopeUris = 2;
    }

    public static final class style {
        private style() {
        }

        public static final int Theme_IAPTheme = 2131558690;
    }
}
