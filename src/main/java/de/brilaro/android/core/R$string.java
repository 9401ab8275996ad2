/*
 * Holds named int ids for the app's text resources, one public static final constant per string,
 * and nothing else: no methods, no instance state. Android's Resources.getString(int) or
 * Context.getString(int) takes such an id and returns the text for the current locale. The values
 * rise with the character order of the names, not with the order of declaration, so a field's
 * place in the file says nothing about its value. Each field is a compile-time constant, so Java
 * copies its value into every class that reads it, and a changed value only reaches those classes
 * when they are recompiled.
 */
package de.brilaro.android.core;

/**
 * Final, with only static fields, so there is no reason to subclass it or build an instance;
 * callers read a field and pass its value on.
 */
public final class R$string {
    /**
     * A name with a _resolution suffix sits one above its bare name because the suffix sorts
     * directly after it: 2131951616 and 2131951617 here, and Storage_FREE_SPACE_EXTERN at
     * 2131951630 with its _resolution variant at 2131951631.
     */
    public static final int Build_API_LEVEL = 2131951616;
    public static final int Build_API_LEVEL_resolution = 2131951617;
    public static final int CPU_ARM = 2131951618;
    /**
     * The ordering is by character code, so Camera_AUTOEXPOSURE_LOCK (2131951619) comes before
     * Camera_AUTO_MANUEL_FOCUS (2131951620): 'E' (0x45) is lower than '_' (0x5F).
     */
    public static final int Camera_AUTOEXPOSURE_LOCK = 2131951619;
    public static final int Camera_AUTO_MANUEL_FOCUS = 2131951620;
    public static final int Camera_CONTINUES_AUTO_FOCUS = 2131951621;
    public static final int Camera_FLASH_AUTO = 2131951622;
    public static final int Camera_FLASH_OFF = 2131951623;
    public static final int Camera_FLASH_ON = 2131951624;
    public static final int Camera_FOCUS_INFINITY = 2131951625;
    public static final int Camera_FOCUS_MACRO = 2131951626;
    public static final int Camera_SETTING_FOCUS_AREAS = 2131951627;
    public static final int Camera_SETTING_METERING_AREAS = 2131951628;
    public static final int Storage_FREE_SPACE_ALL = 2131951629;
    public static final int Storage_FREE_SPACE_EXTERN = 2131951630;
    public static final int Storage_FREE_SPACE_EXTERN_resolution = 2131951631;
    public static final int Storage_FREE_SPACE_INTERN = 2131951632;
    /**
     * The abc_ group runs without gaps from 2131951633 to 2131951659, above every uppercase name
     * above it, because uppercase letters sort before lowercase ones.
     */
    public static final int abc_action_bar_home_description = 2131951633;
    public static final int abc_action_bar_up_description = 2131951634;
    public static final int abc_action_menu_overflow_description = 2131951635;
    public static final int abc_action_mode_done = 2131951636;
    public static final int abc_activity_chooser_view_see_all = 2131951637;
    public static final int abc_activitychooserview_choose_application = 2131951638;
    public static final int abc_capital_off = 2131951639;
    public static final int abc_capital_on = 2131951640;
    public static final int abc_menu_alt_shortcut_label = 2131951641;
    public static final int abc_menu_ctrl_shortcut_label = 2131951642;
    public static final int abc_menu_delete_shortcut_label = 2131951643;
    public static final int abc_menu_enter_shortcut_label = 2131951644;
    public static final int abc_menu_function_shortcut_label = 2131951645;
    public static final int abc_menu_meta_shortcut_label = 2131951646;
    public static final int abc_menu_shift_shortcut_label = 2131951647;
    public static final int abc_menu_space_shortcut_label = 2131951648;
    public static final int abc_menu_sym_shortcut_label = 2131951649;
    public static final int abc_prepend_shortcut_label = 2131951650;
    public static final int abc_search_hint = 2131951651;
    public static final int abc_searchview_description_clear = 2131951652;
    public static final int abc_searchview_description_query = 2131951653;
    public static final int abc_searchview_description_search = 2131951654;
    public static final int abc_searchview_description_submit = 2131951655;
    public static final int abc_searchview_description_voice = 2131951656;
    public static final int abc_shareactionprovider_share_with = 2131951657;
    public static final int abc_shareactionprovider_share_with_application = 2131951658;
    public static final int abc_toolbar_collapse_description = 2131951659;
    /**
     * Lookups use only the value, so declaration order here does not matter: libwdy_lookingversion
     * is declared first at 2131952894, while the lowest of this group is libwdy_askforupdate_msg
     * at 2131952885 and the highest libwdy_progress_numberformat at 2131952897.
     */
    public static final int libwdy_lookingversion = 2131952894;
    public static final int libwdy_askforupdate_title = 2131952886;
    public static final int libwdy_askforupdate_msg = 2131952885;
    public static final int libwdy_downloading = 2131952893;
    public static final int libwdy_pleasewait = 2131952896;
    public static final int libwdy_btn_yes = 2131952889;
    public static final int libwdy_btn_no = 2131952888;
    public static final int libwdy_btn_cancel = 2131952887;
    public static final int libwdy_colorpicker_red = 2131952892;
    public static final int libwdy_colorpicker_green = 2131952891;
    public static final int libwdy_colorpicker_blue = 2131952890;
    public static final int libwdy_openfiledlg = 2131952895;
    public static final int libwdy_progress_numberformat = 2131952897;
    /**
     * Keep this name exactly as spelled when referring to it; its value 2131952545 lies just above
     * filepicker_tt_tapimage (2131952544) because 'l' follows 'k'.
     */
    public static final int filepicler_cant_switch_src = 2131952545;
    public static final int filepicker_loading = 2131952538;
    /**
     * All libwdy1_ values (2131952839 to 2131952884) lie below the libwdy_ values (2131952885 and
     * up), since '1' (0x31) sorts before '_' (0x5F).
     */
    public static final int libwdy1_str_Thankyou = 2131952884;
    public static final int libwdy1_btn_submit = 2131952860;
    public static final int libwdy1_button_report = 2131952861;
    public static final int libwdy1_about_developed_by = 2131952849;
    public static final int libwdy1_moneycentsvalue = 2131952881;
    public static final int libwdy1_moneyvalue = 2131952882;
    public static final int libwdy1_about_About = 2131952848;
    public static final int libwdy1_about_version = 2131952856;
    public static final int libwdy1_about_lib_title_wdy = 2131952855;
    public static final int libwdy1_about_lib_desc_wdy = 2131952852;
    public static final int libwdy1_about_lib_title_metadataextractor = 2131952853;
    public static final int libwdy1_about_lib_desc_metadataextractor = 2131952850;
    public static final int libwdy1_about_lib_title_tagsoup = 2131952854;
    public static final int libwdy1_about_lib_desc_tagsoup = 2131952851;
    public static final int libwdy1_btn_close = 2131952858;
    public static final int libwdy1_btn_send = 2131952859;
    /**
     * The CrashHandler entries start at 2131952839, below libwdy1_about_About at 2131952848,
     * because uppercase 'C' sorts before lowercase 'a'.
     */
    public static final int libwdy1_CrashHandler_yourReport = 2131952847;
    public static final int libwdy1_CrashHandler_exception_occured = 2131952839;
    public static final int libwdy1_CrashHandler_hint_email = 2131952840;
    public static final int libwdy1_CrashHandler_pleaseWait = 2131952841;
    public static final int libwdy1_CrashHandler_sendProjectSuccess = 2131952842;
    public static final int libwdy1_CrashHandler_sendSuccesful = 2131952843;
    /**
     * The _trackingNumber variant (2131952844) sits directly after
     * libwdy1_CrashHandler_sendSuccesful (2131952843), so the two are distinct resources and must
     * be looked up separately.
     */
    public static final int libwdy1_CrashHandler_sendSuccesful_trackingNumber = 2131952844;
    public static final int libwdy1_CrashHandler_sendUnsuccesful = 2131952845;
    public static final int libwdy1_msg_exception = 2131952883;
    public static final int libwdy1_market_foundnewversion = 2131952880;
    public static final int libwdy1_downloading_images = 2131952875;
    public static final int libwdy1_licensing_checking_license = 2131952876;
    /**
     * The month ids follow text order of the suffix, not numeric order: month_1 is 2131952862,
     * month_10 to month_13 take 2131952863 to 2131952866, and month_2 is 2131952867. Computing
     * month n as month_1 plus n-1 would therefore return the wrong string; pick each field by
     * name.
     */
    public static final int libwdy1_calendar_month_1 = 2131952862;
    public static final int libwdy1_calendar_month_2 = 2131952867;
    public static final int libwdy1_calendar_month_3 = 2131952868;
    public static final int libwdy1_calendar_month_4 = 2131952869;
    public static final int libwdy1_calendar_month_5 = 2131952870;
    public static final int libwdy1_calendar_month_6 = 2131952871;
    public static final int libwdy1_calendar_month_7 = 2131952872;
    public static final int libwdy1_calendar_month_8 = 2131952873;
    public static final int libwdy1_calendar_month_9 = 2131952874;
    public static final int libwdy1_calendar_month_10 = 2131952863;
    public static final int libwdy1_calendar_month_11 = 2131952864;
    public static final int libwdy1_calendar_month_12 = 2131952865;
    public static final int libwdy1_calendar_month_13 = 2131952866;
    public static final int libwdy1_licensing_error = 2131952877;
    public static final int libwdy1_licensing_no_internet = 2131952879;
    public static final int libwdy1_licensing_invalid_license = 2131952878;
    /**
     * The orientation variants 1, 3, 6 and 8 take the consecutive values 2131952498 to 2131952501,
     * right after exif_tag_orientation at 2131952497. The suffix is not an offset: orientation_6
     * is 2131952500, not 2131952498 + 5.
     */
    public static final int exif_tag_orientation_1 = 2131952498;
    public static final int exif_tag_orientation_3 = 2131952499;
    public static final int exif_tag_orientation_6 = 2131952500;
    public static final int exif_tag_orientation_8 = 2131952501;
    public static final int exif_tag_flash = 2131952486;
    public static final int exif_tag_flash_no = 2131952487;
    public static final int exif_tag_flash_used = 2131952488;
    /**
     * button_ok (2131951872) and button_okay (2131951873) are separate resources with separate
     * ids; swapping one for the other changes which text is shown.
     */
    public static final int button_ok = 2131951872;
    public static final int button_next = 2131951871;
    public static final int retry_button = 2131953986;
    public static final int button_opensettings = 2131951874;
    public static final int button_back = 2131951859;
    public static final int button_close = 2131951864;
    public static final int buy_button = 2131951883;
    public static final int quit_button = 2131953960;
    public static final int send_button = 2131954059;
    public static final int button_okay = 2131951873;
    /**
     * These short names are their own resources, separate from the button_ and libwdy_btn_ ids,
     * even where the names suggest the same word; each id returns only its own text.
     */
    public static final int no = 2131953147;
    public static final int yes = 2131954588;
    public static final int retry = 2131953985;
    public static final int cancel = 2131951953;
    public static final int say_error = 2131953988;
    public static final int please_wait = 2131953810;
    public static final int status_bar_notification_info_overflow = 2131954392;
    public static final int search_menu_title = 2131954052;
    public static final int app_name = 2131951715;
    public static final int checking_license = 2131952037;
    public static final int unlicensed_dialog_body = 2131954515;
    public static final int unlicensed_dialog_retry_body = 2131954516;
    /**
     * The bare error_nointernet id is the lowest of its group (2131952429); the variants rise by
     * name up to error_nointernet_undetermined_service at 2131952442, with error_nointernet_title
     * at 2131952441 between the problem_is_ entries and that last one.
     */
    public static final int error_nointernet = 2131952429;
    public static final int error_nointernet_airplane_mode = 2131952430;
    public static final int error_nointernet_could_not_connect = 2131952431;
    public static final int error_nointernet_generic = 2131952432;
    public static final int error_nointernet_internet = 2131952433;
    public static final int error_nointernet_network = 2131952434;
    public static final int error_nointernet_title = 2131952441;
    public static final int error_nointernet_undetermined_service = 2131952442;
    public static final int error_nointernet_problem_is_airplane_mode = 2131952435;
    public static final int error_nointernet_problem_is_determined = 2131952436;
    public static final int error_nointernet_problem_is_network = 2131952437;
    public static final int error_nointernet_problem_is_service = 2131952438;
    public static final int error_nointernet_problem_is_unspecific = 2131952439;
    public static final int error_nointernet_service = 2131952440;
    /**
     * This single libcewe_ id (2131952800) falls between general_loading (2131952654) and the
     * libwdy1_ group (2131952839), in line with the name order that holds across the class.
     */
    public static final int libcewe_error_unkownhost = 2131952800;
    public static final int error_permission_denied_generic = 2131952450;
    public static final int error_file_access_failed_title = 2131952422;
    public static final int error_file_access_failed = 2131952421;
    public static final int general_loading = 2131952654;
    /**
     * The filepicker_ ids run from 2131952532 (adaptersources_albums) to 2131952544 (tt_tapimage);
     * camera (2131952534) precedes cameraroll (2131952535) because a shorter prefix sorts first.
     */
    public static final int filepicker_adaptersources_cameraroll = 2131952535;
    public static final int filepicker_adaptersources_camera = 2131952534;
    public static final int filepicker_adaptersources_albums = 2131952532;
    public static final int filepicker_adaptersources_explorer = 2131952536;
    public static final int filepicker_please_select_source = 2131952541;
    public static final int filepicker_nocamerarollimage = 2131952539;
    public static final int filepicker_sources_receivedfiles = 2131952542;
    public static final int filepicker_noreceivedfiles = 2131952540;
    public static final int filepicker_tt_tapimage = 2131952544;
    public static final int filepicker_tt_tapalbum = 2131952543;
    /**
     * The view_dirchooser_ ids occupy 2131954554 to 2131954559 in name order, so title_file
     * (2131954558) comes before title_folder (2131954559).
     */
    public static final int view_dirchooser_title_folder = 2131954559;
    public static final int view_dirchooser_title_file = 2131954558;
    public static final int view_dirchooser_choosefolder = 2131954556;
    public static final int view_dirchooser_choosefile = 2131954555;
    public static final int view_dirchooser_select = 2131954557;
    public static final int view_dirchooser_cancel = 2131954554;
    /**
     * permission_denied_dialog_text (2131953472) precedes the permission_id_ entries, which run
     * camera, contacts, external_storage, location at 2131953473 to 2131953476.
     */
    public static final int permission_denied_dialog_text = 2131953472;
    public static final int permission_id_location = 2131953476;
    public static final int permission_id_contacts = 2131953474;
    public static final int permission_id_camera = 2131953473;
    public static final int permission_id_external_storage = 2131953475;
    /**
     * exif_tag_width is the highest of the exif_tag_ group at 2131952505, while exif_tag_altitude
     * is the lowest at 2131952478, each id set by name order.
     */
    public static final int exif_tag_width = 2131952505;
    public static final int exif_tag_height = 2131952492;
    public static final int exif_tag_orientation = 2131952497;
    public static final int exif_tag_filesize = 2131952485;
    public static final int exif_tag_imagesize = 2131952493;
    public static final int exif_tag_path = 2131952502;
    public static final int exif_tag_filename = 2131952484;
    public static final int exif_tag_gpslatitude = 2131952490;
    public static final int exif_tag_gpslongitude = 2131952491;
    public static final int exif_tag_altitude = 2131952478;
    public static final int exif_tag_datetaken = 2131952482;
    public static final int exif_tag_software = 2131952504;
    public static final int exif_tag_model = 2131952496;
    public static final int exif_tag_make = 2131952495;
    public static final int exif_tag_copyright = 2131952481;
    /**
     * dialogexif_close (2131952270) sits one below dialogexif_correct (2131952271), since 'l'
     * precedes 'r' at the first differing character.
     */
    public static final int dialogexif_correct = 2131952271;
    public static final int dialogexif_close = 2131952270;
    /**
     * These four keep the same order rule even though they are declared last: aperture 2131952479,
     * focallength 2131952489, iso 2131952494, shutterspeed 2131952503.
     */
    public static final int exif_tag_aperture = 2131952479;
    public static final int exif_tag_shutterspeed = 2131952503;
    public static final int exif_tag_iso = 2131952494;
    public static final int exif_tag_focallength = 2131952489;
}
