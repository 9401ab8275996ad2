/*
 * Maps symbolic names to fixed int identifiers of the kind Android APIs take as view ids, for
 * example View.findViewById. The class holds only public static final int fields with constant
 * initializers. It has no methods and no changing state, so nothing needs to be called or set up
 * first. Because each field is a compile-time constant, Java copies its value into every class
 * that reads it. A changed value here therefore reaches other code only after that code is
 * recompiled.
 */
package de.brilaro.android.filepicker;

/**
 * All 216 values are positive and no two are equal. Any of them can therefore share one switch as
 * case labels without a duplicate-label error. None equals View.NO_ID, which is -1, or the 0 that
 * Android uses for "no resource". Adding a field with a value already taken here would break that
 * property for switches that list both.
 */
public final class R$id {
    /**
     * This value sits one below accessibility_custom_action_0. The 33 fields from here through
     * accessibility_custom_action_9 form an unbroken run of values from 2131427338 to 2131427370.
     */
    public static final int accessibility_action_clickable_span = 2131427338;
    /**
     * The numbered actions are listed and numbered in text order of their names, not by their
     * number. _0 is 2131427339 and _1 is 2131427340, but _10 is 2131427341, and _2 only comes at
     * 2131427351. So the id for action n cannot be computed as accessibility_custom_action_0 + n:
     * for n = 2 that sum gives 2131427341, which is _10. Pick each field by name, or build an
     * explicit array of them when indexing by number.
     */
    public static final int accessibility_custom_action_0 = 2131427339;
    public static final int accessibility_custom_action_1 = 2131427340;
    public static final int accessibility_custom_action_10 = 2131427341;
    public static final int accessibility_custom_action_11 = 2131427342;
    public static final int accessibility_custom_action_12 = 2131427343;
    public static final int accessibility_custom_action_13 = 2131427344;
    public static final int accessibility_custom_action_14 = 2131427345;
    public static final int accessibility_custom_action_15 = 2131427346;
    public static final int accessibility_custom_action_16 = 2131427347;
    public static final int accessibility_custom_action_17 = 2131427348;
    public static final int accessibility_custom_action_18 = 2131427349;
    public static final int accessibility_custom_action_19 = 2131427350;
    public static final int accessibility_custom_action_2 = 2131427351;
    public static final int accessibility_custom_action_20 = 2131427352;
    public static final int accessibility_custom_action_21 = 2131427353;
    public static final int accessibility_custom_action_22 = 2131427354;
    public static final int accessibility_custom_action_23 = 2131427355;
    public static final int accessibility_custom_action_24 = 2131427356;
    public static final int accessibility_custom_action_25 = 2131427357;
    public static final int accessibility_custom_action_26 = 2131427358;
    public static final int accessibility_custom_action_27 = 2131427359;
    public static final int accessibility_custom_action_28 = 2131427360;
    public static final int accessibility_custom_action_29 = 2131427361;
    public static final int accessibility_custom_action_3 = 2131427362;
    public static final int accessibility_custom_action_30 = 2131427363;
    public static final int accessibility_custom_action_31 = 2131427364;
    public static final int accessibility_custom_action_4 = 2131427365;
    public static final int accessibility_custom_action_5 = 2131427366;
    public static final int accessibility_custom_action_6 = 2131427367;
    public static final int accessibility_custom_action_7 = 2131427368;
    public static final int accessibility_custom_action_8 = 2131427369;
    public static final int accessibility_custom_action_9 = 2131427370;
    /**
     * The run breaks here. accessibility_custom_action_9 is 2131427370 and action_bar is
     * 2131427374, so 2131427371 to 2131427373 belong to no field in this class. Code must not find
     * the next id by adding 1 to the current one.
     */
    public static final int action_bar = 2131427374;
    public static final int action_bar_activity_content = 2131427375;
    public static final int action_bar_container = 2131427376;
    public static final int action_bar_root = 2131427377;
    public static final int action_bar_spinner = 2131427378;
    public static final int action_bar_subtitle = 2131427379;
    public static final int action_bar_title = 2131427380;
    public static final int action_container = 2131427387;
    public static final int action_context_bar = 2131427388;
    public static final int action_divider = 2131427392;
    public static final int action_image = 2131427396;
    public static final int action_menu_divider = 2131427398;
    public static final int action_menu_presenter = 2131427399;
    public static final int action_mode_bar = 2131427400;
    public static final int action_mode_bar_stub = 2131427401;
    public static final int action_mode_close_button = 2131427402;
    public static final int action_text = 2131427418;
    public static final int actions = 2131427420;
    public static final int activity_chooser_view_content = 2131427421;
    public static final int add = 2131427422;
    public static final int alertTitle = 2131427430;
    public static final int async = 2131427437;
    public static final int auto = 2131427438;
    public static final int blocking = 2131427453;
    public static final int bottom = 2131427455;
    public static final int buttonPanel = 2131427475;
    public static final int card = 2131427488;
    public static final int center = 2131427523;
    public static final int checkbox = 2131427531;
    /**
     * checked and unchecked (2131428189, further down) are unrelated numbers far apart, so neither
     * can be derived from the other. Each must be referenced on its own.
     */
    public static final int checked = 2131427533;
    public static final int chronometer = 2131427534;
    public static final int container = 2131427548;
    public static final int content = 2131427549;
    public static final int contentPanel = 2131427550;
    public static final int content_frame = 2131427551;
    public static final int coordinator = 2131427556;
    public static final int custom = 2131427559;
    public static final int customPanel = 2131427560;
    public static final int decor_content_parent = 2131427570;
    public static final int default_activity_button = 2131427572;
    public static final int design_bottom_sheet = 2131427577;
    public static final int design_menu_item_action_area = 2131427578;
    public static final int design_menu_item_action_area_stub = 2131427579;
    public static final int design_menu_item_text = 2131427580;
    public static final int design_navigation_view = 2131427581;
    public static final int dialog_button = 2131427590;
    public static final int down = 2131427598;
    public static final int drawer_layout = 2131427599;
    public static final int edit_query = 2131427612;
    public static final int end = 2131427616;
    public static final int expand_activities_button = 2131427649;
    public static final int expanded_menu = 2131427651;
    public static final int fab_label = 2131427653;
    public static final int fill = 2131427660;
    public static final int filled = 2131427663;
    public static final int fixed = 2131427668;
    public static final int forever = 2131427677;
    public static final int fullscreen_dialog_ok_button = 2131427691;
    public static final int ghost_view = 2131427693;
    public static final int group_divider = 2131427696;
    public static final int home = 2131427706;
    public static final int icon = 2131427712;
    public static final int icon_background = 2131427713;
    public static final int icon_group = 2131427714;
    public static final int image = 2131427718;
    public static final int imageView = 2131427719;
    public static final int info = 2131427728;
    public static final int italic = 2131427737;
    public static final int item_touch_helper_previous_elevation = 2131427739;
    public static final int labeled = 2131427742;
    public static final int largeLabel = 2131427743;
    public static final int left = 2131427744;
    public static final int left_drawer = 2131427746;
    public static final int line1 = 2131427750;
    public static final int line3 = 2131427751;
    public static final int listMode = 2131427755;
    public static final int list_item = 2131427757;
    public static final int marquee = 2131427774;
    public static final int masked = 2131427775;
    public static final int message = 2131427817;
    public static final int middle = 2131427820;
    public static final int mini = 2131427823;
    public static final int mtrl_child_content_container = 2131427827;
    public static final int mtrl_internal_children_alpha_tag = 2131427828;
    public static final int multiply = 2131427829;
    public static final int navigation_header_container = 2131427833;
    public static final int none = 2131427852;
    public static final int normal = 2131427853;
    public static final int notification_background = 2131427854;
    public static final int notification_main_column = 2131427857;
    public static final int notification_main_column_container = 2131427858;
    public static final int off = 2131427867;
    public static final int offlineSources = 2131427868;
    public static final int on = 2131427869;
    public static final int onlineSources = 2131427870;
    public static final int outline = 2131427881;
    public static final int parallax = 2131427890;
    public static final int parentPanel = 2131427892;
    public static final int parent_matrix = 2131427893;
    public static final int pin = 2131427932;
    public static final int progress_circular = 2131427987;
    public static final int progress_horizontal = 2131427988;
    public static final int radio = 2131427991;
    public static final int right = 2131428004;
    public static final int right_icon = 2131428007;
    public static final int right_side = 2131428008;
    public static final int save_image_matrix = 2131428014;
    public static final int save_non_transition_alpha = 2131428015;
    public static final int save_scale_type = 2131428016;
    public static final int screen = 2131428017;
    public static final int scrollIndicatorDown = 2131428019;
    public static final int scrollIndicatorUp = 2131428020;
    public static final int scrollView = 2131428021;
    public static final int scrollable = 2131428023;
    /**
     * The ten search_ fields from here through search_voice_btn hold consecutive values,
     * 2131428025 to 2131428034. A range check over them would only stay correct as long as no
     * field is inserted or renumbered, so naming each one is the sturdier choice.
     */
    public static final int search_badge = 2131428025;
    public static final int search_bar = 2131428026;
    public static final int search_button = 2131428027;
    public static final int search_close_btn = 2131428028;
    public static final int search_edit_frame = 2131428029;
    public static final int search_go_btn = 2131428030;
    public static final int search_mag_icon = 2131428031;
    public static final int search_plate = 2131428032;
    public static final int search_src_text = 2131428033;
    public static final int search_voice_btn = 2131428034;
    public static final int select_dialog_listview = 2131428037;
    public static final int selected = 2131428038;
    public static final int shortcut = 2131428056;
    public static final int smallLabel = 2131428065;
    public static final int snackbar_action = 2131428066;
    public static final int snackbar_text = 2131428067;
    public static final int source_description = 2131428071;
    public static final int source_icon = 2131428072;
    public static final int source_name = 2131428073;
    public static final int spacer = 2131428079;
    public static final int split_action_bar = 2131428085;
    public static final int src_atop = 2131428088;
    public static final int src_in = 2131428089;
    public static final int src_over = 2131428090;
    public static final int start = 2131428103;
    public static final int stretch = 2131428110;
    public static final int submenuarrow = 2131428111;
    public static final int submit_area = 2131428112;
    public static final int tabMode = 2131428119;
    /**
     * These eight tag_ fields take consecutive values, 2131428121 through 2131428128. If one is
     * used as a key for View.setTag(int, Object), that method takes it because it has the form of
     * a resource id. It throws IllegalArgumentException for a key it does not accept, so an
     * arbitrary small int cannot stand in for one of these.
     */
    public static final int tag_accessibility_actions = 2131428121;
    public static final int tag_accessibility_clickable_spans = 2131428122;
    public static final int tag_accessibility_heading = 2131428123;
    public static final int tag_accessibility_pane_title = 2131428124;
    public static final int tag_screen_reader_focusable = 2131428125;
    public static final int tag_transition_group = 2131428126;
    public static final int tag_unhandled_key_event_manager = 2131428127;
    public static final int tag_unhandled_key_listeners = 2131428128;
    public static final int text = 2131428132;
    public static final int text2 = 2131428133;
    public static final int textSpacerNoButtons = 2131428135;
    public static final int textSpacerNoTitle = 2131428136;
    public static final int textView2 = 2131428139;
    public static final int textinput_counter = 2131428150;
    public static final int textinput_error = 2131428151;
    public static final int textinput_helper_text = 2131428152;
    /**
     * This field is declared after the textinput_ fields but numbered below them: 2131428145 is
     * less than textinput_counter's 2131428150. The listing is therefore not in numeric order, and
     * a search over these values must sort them first.
     */
    public static final int text_input_password_toggle = 2131428145;
    public static final int time = 2131428161;
    public static final int title = 2131428163;
    public static final int titleDividerNoCustom = 2131428164;
    public static final int title_template = 2131428166;
    /**
     * Shares its name with R$layout.toolbar, whose value is 2131624188. Both are plain int, so
     * passing this view id where a layout id is expected compiles without complaint. The mix-up
     * only shows when the program runs.
     */
    public static final int toolbar = 2131428168;
    public static final int top = 2131428169;
    public static final int topPanel = 2131428170;
    public static final int touch_outside = 2131428175;
    public static final int transition_current_scene = 2131428182;
    public static final int transition_layout_save = 2131428183;
    public static final int transition_position = 2131428184;
    public static final int transition_scene_layoutid_cache = 2131428185;
    public static final int transition_transform = 2131428186;
    public static final int unchecked = 2131428189;
    public static final int uniform = 2131428191;
    public static final int unlabeled = 2131428193;
    public static final int up = 2131428194;
    public static final int visible = 2131428257;
    public static final int wrap_content = 2131428267;
    /**
     * Declared after wrap_content, yet lower: 2131428212 against 2131428267, the largest value in
     * this class.
     */
    public static final int video_icon = 2131428212;
    /**
     * One below video_icon although declared after it: 2131428211 versus 2131428212.
     */
    public static final int video_duration = 2131428211;
    public static final int view_offset_helper = 2131428237;
    /**
     * Also out of order: 2131428221 lies below view_offset_helper's 2131428237 just above it, and
     * above video_icon's 2131428212.
     */
    public static final int view_image2_decoration_tag = 2131428221;
}
