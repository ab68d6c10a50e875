package es.pelvefen.gti.mykeybodroid;

public final class R {

    public static final class array {
        public static final int five_colors = 2130903040;
        public static final int five_text_copy = 2130903041;
        public static final int four_press = 2130903042;
        public static final int four_upper_lower_case = 2130903043;
        public static final int menu_options = 2130903044;
        public static final int six_delete_option = 2130903045;
        public static final int six_enable_or_disable_scanning = 2130903046;
        public static final int three_audio = 2130903047;
        public static final int three_configuration_titles = 2130903048;
        public static final int three_language = 2130903049;

        private array() {
        }
    }

    public static final class color {
        public static final int black = 2131099681;
        public static final int blue = 2131099682;
        public static final int green = 2131099742;
        public static final int orange = 2131100220;
        public static final int pink = 2131100221;
        public static final int red = 2131100231;
        public static final int transparent_orange = 2131100249;
        public static final int white = 2131100250;
        public static final int yellow = 2131100251;

        private color() {
        }
    }

    public static final class drawable {
        public static final int about = 2131230805;
        public static final int accegal_icon = 2131230806;
        public static final int accegal_splash = 2131230807;
        public static final int decrease = 2131230818;
        public static final int decrease_g = 2131230819;
        public static final int delete = 2131230820;
        public static final int digit_frame = 2131230826;
        public static final int enter = 2131230827;
        public static final int exit = 2131230828;
        public static final int following = 2131230829;
        public static final int fragment1_icon = 2131230830;
        public static final int fragment2_icon = 2131230831;
        public static final int fragment3_icon = 2131230832;
        public static final int fragment4_icon = 2131230833;
        public static final int increase = 2131230843;
        public static final int increase_g = 2131230844;
        public static final int mykeybodroid = 2131230873;
        public static final int mykeybodroid_big = 2131230874;
        public static final int no_following = 2131230876;
        public static final int no_previous = 2131230877;
        public static final int previous = 2131230890;
        public static final int settings = 2131230891;
        public static final int space = 2131230892;
        public static final int view_highlight = 2131230897;

        private drawable() {
        }
    }

    public static final class id {
        public static final int aboutLayout = 2131296270;
        public static final int aboutScreen = 2131296271;
        public static final int aboutScroll = 2131296272;
        public static final int accegalEmail = 2131296273;
        public static final int accegalIcon = 2131296274;
        public static final int accegalIconLayout = 2131296275;
        public static final int accegalSplash = 2131296276;
        public static final int acknowledges = 2131296311;
        public static final int appIcon = 2131296338;
        public static final int appName = 2131296339;
        public static final int audioLanguageTypeLayoutScroll = 2131296343;
        public static final int audioLanguageTypeScreen = 2131296344;
        public static final int audioLanguageTypeScreen_new = 2131296345;
        public static final int audioLanguageTypeScroll = 2131296346;
        public static final int audioSpinner = 2131296347;
        public static final int audioText = 2131296348;
        public static final int buttons = 2131296361;
        public static final int colorsText = 2131296384;
        public static final int conf_pager = 2131296386;
        public static final int contact = 2131296388;
        public static final int dataLayout = 2131296399;
        public static final int decreaseWIcon = 2131296404;
        public static final int deleteButton = 2131296406;
        public static final int deleteIcon = 2131296407;
        public static final int deleteOptionSpinner = 2131296408;
        public static final int deleteOptionText = 2131296409;
        public static final int descriptionLayout = 2131296411;
        public static final int descriptionText = 2131296412;
        public static final int descriptionTitle = 2131296413;
        public static final int enableOrDisableScanningSpinner = 2131296442;
        public static final int enableOrDisableScanningText = 2131296443;
        public static final int enterButton = 2131296448;
        public static final int enterIcon = 2131296449;
        public static final int followingButton = 2131296466;
        public static final int followingIcon = 2131296467;
        public static final int iconAndTextLayout = 2131296485;
        public static final int increaseWIcon = 2131296491;
        public static final int itemSpinner = 2131296496;
        public static final int keyboard = 2131296500;
        public static final int keyboardLayout = 2131296501;
        public static final int languageSpinner = 2131296503;
        public static final int languageText = 2131296504;
        public static final int layout_desplegable = 2131296506;
        public static final int letterSizesText = 2131296509;
        public static final int lista_desplegable = 2131296515;
        public static final int mainScreen = 2131296516;
        public static final int manual = 2131296517;
        public static final int manualLink = 2131296518;
        public static final int moreInfoLayout = 2131296549;
        public static final int moreInfoTitle = 2131296550;
        public static final int new_fragment = 2131296584;
        public static final int noActionTime = 2131296585;
        public static final int noActionTimeConfig = 2131296586;
        public static final int noActionTimeRow = 2131296587;
        public static final int noActionTimeTable = 2131296588;
        public static final int noActionTimeText = 2131296589;
        public static final int oneAcknowledge = 2131296598;
        public static final int pager = 2131296602;
        public static final int personalizationLayoutScroll = 2131296613;
        public static final int personalizationScreen = 2131296614;
        public static final int personalizationScroll = 2131296615;
        public static final int pressSpinner = 2131296619;
        public static final int pressText = 2131296620;
        public static final int previousButton = 2131296621;
        public static final int previousIcon = 2131296622;
        public static final int realtabcontent = 2131296627;
        public static final int scanningLayoutScroll = 2131296640;
        public static final int scanningScreen = 2131296641;
        public static final int scanningScroll = 2131296642;
        public static final int scanningTime = 2131296643;
        public static final int scanningTimeConfig = 2131296644;
        public static final int scanningTimeRow = 2131296645;
        public static final int scanningTimeTable = 2131296646;
        public static final int scanningTimeText = 2131296647;
        public static final int selectedItemSpinner = 2131296666;
        public static final int simple_fragment = 2131296672;
        public static final int spaceButton = 2131296680;
        public static final int spaceIcon = 2131296681;
        public static final int splashScreen = 2131296684;
        public static final int tab_layout = 2131296705;
        public static final int tabcontent = 2131296706;
        public static final int tabhost = 2131296707;
        public static final int tableBorderColorSample = 2131296708;
        public static final int tableBorderColorSpinner = 2131296709;
        public static final int tableBorderColorText = 2131296710;
        public static final int tableButtons = 2131296711;
        public static final int tabs = 2131296712;
        public static final int textCopyDeleteButton = 2131296732;
        public static final int textCopySpinner = 2131296733;
        public static final int textCopyText = 2131296734;
        public static final int threeAcknowledge = 2131296749;
        public static final int twoAcknowledge = 2131296766;
        public static final int typeSpinner = 2131296767;
        public static final int typeText = 2131296768;
        public static final int upperLowerCasePressLayoutScroll = 2131296773;
        public static final int upperLowerCasePressScreen = 2131296774;
        public static final int upperLowerCasePressScreen_new = 2131296775;
        public static final int upperLowerCasePressScroll = 2131296776;
        public static final int upperLowerCaseSpinner = 2131296777;
        public static final int upperLowerCaseText = 2131296778;
        public static final int version_id = 2131296780;
        public static final int writtenText = 2131296792;
        public static final int writtenTextBackgroundColorSample = 2131296793;
        public static final int writtenTextBackgroundColorSpinner = 2131296794;
        public static final int writtenTextBackgroundColorText = 2131296795;
        public static final int writtenTextLetterColorSample = 2131296796;
        public static final int writtenTextLetterColorSpinner = 2131296797;
        public static final int writtenTextLetterColorText = 2131296798;
        public static final int writtenTextLetterSize = 2131296799;
        public static final int writtenTextLetterSizeConfig = 2131296800;
        public static final int writtenTextLetterSizeRow = 2131296801;
        public static final int writtenTextLetterSizeTable = 2131296802;
        public static final int writtenTextLetterSizeText = 2131296803;
        public static final int writtenTextScroll = 2131296804;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_about_screen = 2131492892;
        public static final int activity_main_screen = 2131492893;
        public static final int activity_splash_screen = 2131492894;
        public static final int audio_language_conf_fragment = 2131492895;
        public static final int cabecera_lista_drawer = 2131492896;
        public static final int case_type_conf_fragment = 2131492897;
        public static final int configuration_layout = 2131492898;
        public static final int fragment_audio_language_type = 2131492915;
        public static final int fragment_personalization = 2131492916;
        public static final int fragment_scanning = 2131492917;
        public static final int fragment_stack = 2131492918;
        public static final int fragment_tabs = 2131492919;
        public static final int fragment_upperlowercase_press = 2131492920;
        public static final int items_spinners = 2131492921;
        public static final int items_spinners_old = 2131492922;
        public static final int personalization_conf_fragment = 2131492977;
        public static final int scanning_conf_fragment = 2131492978;
        public static final int selected_item_spinners = 2131492982;
        public static final int selected_item_spinners_old = 2131492983;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131623964;
        public static final int dismissButton = 2131623973;
        public static final int eight_country_error = 2131623974;
        public static final int eight_language_error = 2131623975;
        public static final int eight_no_text_tag_error = 2131623976;
        public static final int eight_number_columns_error = 2131623977;
        public static final int eight_number_rows_error = 2131623978;
        public static final int eight_upper_case_error = 2131623979;
        public static final int five_background_textbox_color = 2131623984;
        public static final int five_colors_configuration_title = 2131623985;
        public static final int five_keyboard_border_color = 2131623986;
        public static final int five_letter_textbox_color = 2131623987;
        public static final int five_size_configuration_title = 2131623988;
        public static final int five_text_copy_delete = 2131623989;
        public static final int five_text_copy_title = 2131623990;
        public static final int five_textbox_size = 2131623991;
        public static final int four_no_action_time_title = 2131623992;
        public static final int four_press_configuration_title = 2131623993;
        public static final int four_upper_lower_case_configuration_title = 2131623994;
        public static final int gestureWarningText = 2131623995;
        public static final int gestureWarningTitle = 2131623996;
        public static final int goToSettingsButton = 2131623997;
        public static final int one_about = 2131624073;
        public static final int one_belongs_group = 2131624074;
        public static final int one_closing_application = 2131624075;
        public static final int one_configuration = 2131624076;
        public static final int one_configuration_error = 2131624077;
        public static final int one_copying_keyboard = 2131624078;
        public static final int one_copying_scanning_xml = 2131624079;
        public static final int one_empty_item = 2131624080;
        public static final int one_error_copying_keyboards = 2131624081;
        public static final int one_error_in_sdcard = 2131624082;
        public static final int one_exit = 2131624083;
        public static final int one_file_error = 2131624084;
        public static final int one_first_item = 2131624085;
        public static final int one_go_to_configuration = 2131624086;
        public static final int one_install_voice_synthesizer = 2131624087;
        public static final int one_keyboard_error = 2131624088;
        public static final int one_less_than_zero = 2131624089;
        public static final int one_line = 2131624090;
        public static final int one_line_empty = 2131624091;
        public static final int one_malformed_tag = 2131624092;
        public static final int one_malformed_xml = 2131624093;
        public static final int one_no_number = 2131624094;
        public static final int one_no_number_keyboard_rows = 2131624095;
        public static final int one_no_pattern = 2131624096;
        public static final int one_no_sdcard_or_problem = 2131624097;
        public static final int one_no_such_file = 2131624098;
        public static final int one_no_three_values = 2131624099;
        public static final int one_of_the_row = 2131624100;
        public static final int one_order_value_one = 2131624101;
        public static final int one_order_value_one_or_more = 2131624102;
        public static final int one_order_values = 2131624103;
        public static final int one_please_wait = 2131624104;
        public static final int one_sdcard_read_only = 2131624105;
        public static final int one_the_row = 2131624106;
        public static final int one_value_position = 2131624107;
        public static final int one_voice_synthesizer_configuration_problem = 2131624108;
        public static final int one_wrong_numbered_groups = 2131624109;
        public static final int one_xml_parser_error = 2131624110;
        public static final int permissionText = 2131624116;
        public static final int permissionTitle = 2131624117;
        public static final int seven_MyKeyboDroid = 2131624119;
        public static final int seven_acknowledgements = 2131624120;
        public static final int seven_contact = 2131624121;
        public static final int seven_contact_accegal = 2131624122;
        public static final int seven_link_manual = 2131624123;
        public static final int seven_manual = 2131624124;
        public static final int seven_more_information = 2131624125;
        public static final int seven_text_description = 2131624126;
        public static final int seven_title_description = 2131624127;
        public static final int sidebar_menu_title = 2131624128;
        public static final int six_delete_option_title = 2131624129;
        public static final int six_enable_or_disable_scanning_title = 2131624130;
        public static final int six_scanning_time_title = 2131624131;
        public static final int three_audio_configuration_title = 2131624133;
        public static final int three_copy_default_keyboards = 2131624134;
        public static final int three_language_configuration_title = 2131624135;
        public static final int three_no_keyboards = 2131624136;
        public static final int three_no_previously_configured_keyboard = 2131624137;
        public static final int three_return = 2131624138;
        public static final int three_type_configuration_title = 2131624139;
        public static final int title_activity_main_screen = 2131624140;

        private string() {
        }
    }

    public static final class style {
        public static final int AppTheme = 2131689480;

        private style() {
        }
    }

    private R() {
    }
}
