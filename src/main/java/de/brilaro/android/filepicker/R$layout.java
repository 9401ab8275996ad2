/*
 * Gives each layout a fixed int identifier of the kind Android's setContentView and
 * LayoutInflater.inflate take to build a view tree. The class holds only public static final int
 * constants, with no methods, no order of calls and no changing state. Each reader gets the values
 * copied in when it is compiled. The 66 values lie between 2131623936 and 2131624222 and overlap
 * no value in R$id, so a layout id never compares equal to a view id there.
 */
package de.brilaro.android.filepicker;

/**
 * Values rise strictly in declaration order. The first 28, abc_action_bar_title_item to
 * abc_tooltip, run without a gap from 2131623936 to 2131623963.
 */
public final class R$layout {
    public static final int abc_action_bar_title_item = 2131623936;
    public static final int abc_action_bar_up_container = 2131623937;
    public static final int abc_action_menu_item_layout = 2131623938;
    public static final int abc_action_menu_layout = 2131623939;
    public static final int abc_action_mode_bar = 2131623940;
    public static final int abc_action_mode_close_item_material = 2131623941;
    public static final int abc_activity_chooser_view = 2131623942;
    public static final int abc_activity_chooser_view_list_item = 2131623943;
    public static final int abc_alert_dialog_button_bar_material = 2131623944;
    public static final int abc_alert_dialog_material = 2131623945;
    public static final int abc_alert_dialog_title_material = 2131623946;
    public static final int abc_cascading_menu_item_layout = 2131623947;
    public static final int abc_dialog_title_material = 2131623948;
    public static final int abc_expanded_menu_layout = 2131623949;
    public static final int abc_list_menu_item_checkbox = 2131623950;
    public static final int abc_list_menu_item_icon = 2131623951;
    public static final int abc_list_menu_item_layout = 2131623952;
    public static final int abc_list_menu_item_radio = 2131623953;
    public static final int abc_popup_menu_header_item_layout = 2131623954;
    public static final int abc_popup_menu_item_layout = 2131623955;
    public static final int abc_screen_content_include = 2131623956;
    public static final int abc_screen_simple = 2131623957;
    public static final int abc_screen_simple_overlay_action_mode = 2131623958;
    public static final int abc_screen_toolbar = 2131623959;
    public static final int abc_search_dropdown_item_icons_2line = 2131623960;
    public static final int abc_search_view = 2131623961;
    public static final int abc_select_dialog_material = 2131623962;
    public static final int abc_tooltip = 2131623963;
    /**
     * Six above abc_tooltip's 2131623963, so 2131623964 to 2131623968 match no field here. Code
     * must not step from one layout to the next by adding 1.
     */
    public static final int alc_fullscreen_dialog_toolbar = 2131623969;
    public static final int custom_dialog = 2131623988;
    public static final int design_bottom_navigation_item = 2131623990;
    public static final int design_bottom_sheet_dialog = 2131623991;
    public static final int design_layout_snackbar = 2131623992;
    public static final int design_layout_snackbar_include = 2131623993;
    public static final int design_layout_tab_icon = 2131623994;
    public static final int design_layout_tab_text = 2131623995;
    public static final int design_menu_item_action_area = 2131623996;
    public static final int design_navigation_item = 2131623997;
    public static final int design_navigation_item_header = 2131623998;
    public static final int design_navigation_item_separator = 2131623999;
    public static final int design_navigation_item_subheader = 2131624000;
    public static final int design_navigation_menu = 2131624001;
    public static final int design_navigation_menu_item = 2131624002;
    public static final int design_text_input_password_icon = 2131624004;
    /**
     * A jump of 32 from design_text_input_password_icon's 2131624004. From here,
     * fab_button_with_label, fab_menu and filepicker_progress_bar take three consecutive values.
     */
    public static final int fab_button_with_label = 2131624036;
    public static final int fab_menu = 2131624037;
    public static final int filepicker_progress_bar = 2131624038;
    public static final int mtrl_layout_snackbar = 2131624084;
    public static final int mtrl_layout_snackbar_include = 2131624085;
    public static final int notification_action = 2131624094;
    public static final int notification_action_tombstone = 2131624095;
    public static final int notification_template_custom_big = 2131624102;
    public static final int notification_template_icon_group = 2131624103;
    public static final int notification_template_part_chronometer = 2131624107;
    public static final int notification_template_part_time = 2131624108;
    public static final int onlinesourcesbutton = 2131624111;
    public static final int select_dialog_item_material = 2131624159;
    public static final int select_dialog_multichoice_material = 2131624160;
    public static final int select_dialog_singlechoice_material = 2131624161;
    public static final int support_simple_spinner_dropdown_item = 2131624181;
    /**
     * Same name as R$id.toolbar (2131428168) but a different number. Both are int, so handing that
     * view id to an inflate call compiles, and the mistake only appears at run time.
     */
    public static final int toolbar = 2131624188;
    public static final int tst = 2131624192;
    public static final int video_info = 2131624196;
    public static final int viewsourceitem = 2131624219;
    public static final int viewsourcelocalonline = 2131624221;
    /**
     * The largest value in this class, one above viewsourcelocalonline's 2131624221.
     */
    public static final int viewsourcelocalonlinemerged = 2131624222;
}
