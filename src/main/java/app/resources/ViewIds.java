/*
 * Holds one public int constant per view name, with no methods and no instance state. Names are in
 * ASCII order, so capitals sort before underscores and underscores sort before lowercase letters,
 * and the values rise strictly with them, from 2131361799 at action_bar to 2131362085 at
 * wrap_content. No two names share a value, and each value lies above every DrawableIds value, so
 * an int from one class never equals an int from the other. Each field is a constant expression
 * and can be used as a switch case label.
 */
package app.resources;

public final class ViewIds {

  /**
   * First of 16 consecutive values, ending at action_mode_close_button with 2131361814. The next
   * name, action_text, is 2131361816, a step of two.
   */
  public static final int action_bar = 2131361799;

  public static final int action_bar_activity_content = 2131361800;

  public static final int action_bar_container = 2131361801;

  public static final int action_bar_root = 2131361802;

  public static final int action_bar_spinner = 2131361803;

  public static final int action_bar_subtitle = 2131361804;

  public static final int action_bar_title = 2131361805;

  public static final int action_container = 2131361806;

  public static final int action_context_bar = 2131361807;

  public static final int action_divider = 2131361808;

  public static final int action_image = 2131361809;

  public static final int action_menu_divider = 2131361810;

  public static final int action_menu_presenter = 2131361811;

  public static final int action_mode_bar = 2131361812;

  public static final int action_mode_bar_stub = 2131361813;

  public static final int action_mode_close_button = 2131361814;

  public static final int action_text = 2131361816;

  /**
   * actions sorts after action_text because '_' comes before 's' in ASCII, and its value,
   * 2131361817, keeps that order.
   */
  public static final int actions = 2131361817;

  public static final int activity_chooser_view_content = 2131361818;

  public static final int add = 2131361819;

  public static final int alertTitle = 2131361820;

  public static final int async = 2131361823;

  public static final int auto = 2131361824;

  public static final int blocking = 2131361827;

  public static final int bottom = 2131361828;

  public static final int buttonPanel = 2131361831;

  public static final int center = 2131361834;

  public static final int checkbox = 2131361838;

  public static final int chip_group = 2131361839;

  public static final int chronometer = 2131361840;

  public static final int container = 2131361844;

  public static final int content = 2131361845;

  /**
   * contentPanel sorts right after content and before coordinator, and customPanel likewise
   * follows custom. Each is a separate constant one above its shorter neighbour: 2131361846 after
   * 2131361845, and 2131361849 after 2131361848.
   */
  public static final int contentPanel = 2131361846;

  public static final int coordinator = 2131361847;

  public static final int custom = 2131361848;

  public static final int customPanel = 2131361849;

  public static final int cut = 2131361850;

  public static final int decor_content_parent = 2131361851;

  public static final int default_activity_button = 2131361852;

  public static final int design_bottom_sheet = 2131361853;

  public static final int design_menu_item_action_area = 2131361854;

  public static final int design_menu_item_action_area_stub = 2131361855;

  public static final int design_menu_item_text = 2131361856;

  public static final int design_navigation_view = 2131361857;

  public static final int edit_query = 2131361866;

  public static final int end = 2131361868;

  /**
   * expand_activities_button precedes expanded_menu because '_' is below 'e', and their values,
   * 2131361873 and 2131361874, follow the same order.
   */
  public static final int expand_activities_button = 2131361873;

  public static final int expanded_menu = 2131361874;

  public static final int fade = 2131361876;

  public static final int fill = 2131361877;

  public static final int filled = 2131361881;

  public static final int filter_chip = 2131361883;

  public static final int fixed = 2131361884;

  public static final int forever = 2131361886;

  public static final int ghost_view = 2131361887;

  public static final int group_divider = 2131361889;

  public static final int home = 2131361892;

  public static final int icon = 2131361894;

  public static final int icon_group = 2131361895;

  public static final int image = 2131361897;

  public static final int info = 2131361904;

  public static final int italic = 2131361906;

  public static final int item_touch_helper_previous_elevation = 2131361908;

  public static final int labeled = 2131361909;

  public static final int largeLabel = 2131361910;

  public static final int left = 2131361911;

  /**
   * line1 and line3 hold consecutive values, 2131361912 and 2131361913, so the gap between the
   * names has no matching gap between the values.
   */
  public static final int line1 = 2131361912;

  public static final int line3 = 2131361913;

  /**
   * listMode sorts before list_item because capital 'M' is below '_' in ASCII. parentPanel before
   * parent_matrix and scrollView before scrollable follow the same rule.
   */
  public static final int listMode = 2131361915;

  public static final int list_item = 2131361916;

  public static final int masked = 2131361917;

  /**
   * The values jump from 2131361917 at masked to 2131361950 here, a step of 33 and the largest
   * step between any two neighbours in this class.
   */
  public static final int message = 2131361950;

  public static final int mini = 2131361952;

  public static final int mtrl_child_content_container = 2131361953;

  public static final int mtrl_internal_children_alpha_tag = 2131361954;

  public static final int multiply = 2131361955;

  public static final int navigation_header_container = 2131361967;

  public static final int none = 2131361969;

  public static final int normal = 2131361970;

  public static final int notification_background = 2131361971;

  public static final int notification_main_column = 2131361972;

  public static final int notification_main_column_container = 2131361973;

  public static final int outline = 2131361974;

  public static final int parallax = 2131361976;

  public static final int parentPanel = 2131361978;

  public static final int parent_matrix = 2131361979;

  public static final int pin = 2131361981;

  public static final int progress_circular = 2131361982;

  public static final int progress_horizontal = 2131361983;

  public static final int radio = 2131361984;

  public static final int right = 2131361986;

  public static final int right_icon = 2131361987;

  public static final int right_side = 2131361988;

  public static final int rounded = 2131361989;

  public static final int save_image_matrix = 2131361990;

  public static final int save_non_transition_alpha = 2131361991;

  public static final int save_scale_type = 2131361992;

  public static final int scale = 2131361993;

  public static final int screen = 2131361994;

  public static final int scrollIndicatorDown = 2131361996;

  public static final int scrollIndicatorUp = 2131361997;

  public static final int scrollView = 2131361998;

  public static final int scrollable = 2131361999;

  public static final int search_badge = 2131362000;

  public static final int search_bar = 2131362001;

  public static final int search_button = 2131362002;

  public static final int search_close_btn = 2131362003;

  public static final int search_edit_frame = 2131362004;

  public static final int search_go_btn = 2131362005;

  public static final int search_mag_icon = 2131362006;

  public static final int search_plate = 2131362007;

  public static final int search_src_text = 2131362008;

  public static final int search_voice_btn = 2131362009;

  public static final int select_dialog_listview = 2131362010;

  public static final int selected = 2131362011;

  public static final int shortcut = 2131362012;

  public static final int slide = 2131362016;

  public static final int smallLabel = 2131362017;

  public static final int snackbar_action = 2131362018;

  public static final int snackbar_text = 2131362019;

  public static final int spacer = 2131362022;

  public static final int split_action_bar = 2131362024;

  public static final int src_atop = 2131362027;

  public static final int src_in = 2131362028;

  public static final int src_over = 2131362029;

  public static final int start = 2131362031;

  public static final int stretch = 2131362033;

  public static final int submenuarrow = 2131362034;

  public static final int submit_area = 2131362035;

  public static final int tabMode = 2131362037;

  public static final int tag_transition_group = 2131362038;

  public static final int tag_unhandled_key_event_manager = 2131362039;

  public static final int tag_unhandled_key_listeners = 2131362040;

  public static final int text = 2131362041;

  public static final int text2 = 2131362042;

  public static final int textSpacerNoButtons = 2131362045;

  public static final int textSpacerNoTitle = 2131362046;

  /**
   * This name sorts between textSpacerNoTitle and textinput_counter because 'S' < '_' < 'i' in
   * ASCII, and its value, 2131362058, is 12 above 2131362046.
   */
  public static final int text_input_password_toggle = 2131362058;

  public static final int textinput_counter = 2131362059;

  public static final int textinput_error = 2131362060;

  public static final int textinput_helper_text = 2131362061;

  public static final int time = 2131362062;

  public static final int title = 2131362063;

  public static final int titleDividerNoCustom = 2131362064;

  /**
   * titleDividerNoCustom, at 2131362064, precedes this name at 2131362065 because the capital 'D'
   * sorts below the underscore.
   */
  public static final int title_template = 2131362065;

  public static final int top = 2131362068;

  public static final int topPanel = 2131362069;

  public static final int touch_outside = 2131362070;

  public static final int transition_current_scene = 2131362071;

  public static final int transition_layout_save = 2131362072;

  public static final int transition_position = 2131362073;

  public static final int transition_scene_layoutid_cache = 2131362074;

  public static final int transition_transform = 2131362075;

  public static final int uniform = 2131362077;

  public static final int unlabeled = 2131362078;

  public static final int up = 2131362079;

  public static final int view_offset_helper = 2131362081;

  public static final int visible = 2131362082;

  /**
   * Holds the largest value in the class and is the last name in the listing, 2131362085, three
   * above visible.
   */
  public static final int wrap_content = 2131362085;

}
