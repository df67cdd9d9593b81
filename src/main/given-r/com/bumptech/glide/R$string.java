/*
 * Holds int identifiers for string resources: menu shortcut key labels, search view descriptions,
 * action bar and action mode descriptions, and share and chooser labels. Each field is a static
 * final int set from a literal, so it is a compile-time constant, and Java copies its value into
 * any class that reads it when that class is compiled.
 */
package com.bumptech.glide;

public final class R$string {
    /**
     * Fields are not grouped or sorted by name or value, so a maintainer should look up a constant
     * by name, not by its position here.
     */
    public static final int status_bar_notification_info_overflow = 2131756319;
    public static final int abc_searchview_description_search = 2131755032;
    public static final int abc_toolbar_collapse_description = 2131755037;
    public static final int abc_action_bar_up_description = 2131755012;
    public static final int abc_menu_enter_shortcut_label = 2131755022;
    public static final int abc_menu_meta_shortcut_label = 2131755024;
    public static final int abc_menu_ctrl_shortcut_label = 2131755020;
    public static final int abc_activitychooserview_choose_application = 2131755016;
    public static final int abc_menu_delete_shortcut_label = 2131755021;
    public static final int abc_searchview_description_query = 2131755031;
    public static final int abc_menu_shift_shortcut_label = 2131755025;
    public static final int abc_menu_function_shortcut_label = 2131755023;
    public static final int abc_action_mode_done = 2131755014;
    public static final int abc_activity_chooser_view_see_all = 2131755015;
    public static final int abc_searchview_description_voice = 2131755034;
    public static final int abc_capital_off = 2131755017;
    public static final int abc_searchview_description_submit = 2131755033;
    public static final int abc_menu_sym_shortcut_label = 2131755027;
    public static final int abc_capital_on = 2131755018;
    public static final int abc_menu_alt_shortcut_label = 2131755019;
    public static final int search_menu_title = 2131756209;
    public static final int abc_prepend_shortcut_label = 2131755028;
    public static final int abc_search_hint = 2131755029;
    public static final int abc_menu_space_shortcut_label = 2131755026;
    public static final int abc_action_menu_overflow_description = 2131755013;
    public static final int abc_action_bar_home_description = 2131755011;
    public static final int abc_shareactionprovider_share_with_application = 2131755036;
    public static final int abc_searchview_description_clear = 2131755030;
    public static final int abc_shareactionprovider_share_with = 2131755035;
    
    /**
     * A private constructor, together with the final class, means no instances or subclasses can
     * be made outside this class.
     */
    private R$string() {
        super();
    }
}
