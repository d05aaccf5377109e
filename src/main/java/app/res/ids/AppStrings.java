/*
 * Holds named int identifiers for string entries, grouped as abc_ toolbar, menu and search labels,
 * fingerprint error and acquisition messages, and a few others. Each value is written as a long
 * literal cast to int. Every literal here is below Integer.MAX_VALUE, so the cast keeps the value
 * unchanged.
 */
package app.res.ids;

/**
 * Has only static constants and no declared constructor. Each field is a compile-time constant, so
 * classes that read one copy its value in when they are built and must be rebuilt if a value here
 * changes.
 */
public final class AppStrings {

    /**
     * The first two entries sit outside the abc_ and fingerprint_ groups that follow, and the
     * order of the file does not follow the order of the values.
     */
    public static final int search_menu_title = (int) 2131624384L;
    public static final int status_bar_notification_info_overflow = (int) 2131624391L;
    public static final int abc_action_bar_home_description = (int) 2131624275L;
    public static final int abc_action_bar_up_description = (int) 2131624276L;
    public static final int abc_action_menu_overflow_description = (int) 2131624277L;
    public static final int abc_action_mode_done = (int) 2131624278L;
    public static final int abc_activity_chooser_view_see_all = (int) 2131624279L;
    public static final int abc_activitychooserview_choose_application = (int) 2131624280L;
    public static final int abc_capital_off = (int) 2131624281L;
    public static final int abc_capital_on = (int) 2131624282L;
    public static final int abc_font_family_body_1_material = (int) 2131624283L;
    public static final int abc_font_family_body_2_material = (int) 2131624284L;
    public static final int abc_font_family_button_material = (int) 2131624285L;
    public static final int abc_font_family_caption_material = (int) 2131624286L;
    public static final int abc_font_family_display_1_material = (int) 2131624287L;
    public static final int abc_font_family_display_2_material = (int) 2131624288L;
    public static final int abc_font_family_display_3_material = (int) 2131624289L;
    public static final int abc_font_family_display_4_material = (int) 2131624290L;
    public static final int abc_font_family_headline_material = (int) 2131624291L;
    public static final int abc_font_family_menu_material = (int) 2131624292L;
    public static final int abc_font_family_subhead_material = (int) 2131624293L;
    public static final int abc_font_family_title_material = (int) 2131624294L;
    public static final int abc_menu_alt_shortcut_label = (int) 2131624295L;
    public static final int abc_menu_ctrl_shortcut_label = (int) 2131624296L;
    public static final int abc_menu_delete_shortcut_label = (int) 2131624297L;
    public static final int abc_menu_enter_shortcut_label = (int) 2131624298L;
    public static final int abc_menu_function_shortcut_label = (int) 2131624299L;
    public static final int abc_menu_meta_shortcut_label = (int) 2131624300L;
    public static final int abc_menu_shift_shortcut_label = (int) 2131624301L;
    public static final int abc_menu_space_shortcut_label = (int) 2131624302L;
    public static final int abc_menu_sym_shortcut_label = (int) 2131624303L;
    public static final int abc_prepend_shortcut_label = (int) 2131624304L;
    public static final int abc_search_hint = (int) 2131624305L;
    public static final int abc_searchview_description_clear = (int) 2131624306L;
    public static final int abc_searchview_description_query = (int) 2131624307L;
    public static final int abc_searchview_description_search = (int) 2131624308L;
    public static final int abc_searchview_description_submit = (int) 2131624309L;
    public static final int abc_searchview_description_voice = (int) 2131624310L;
    /**
     * Listed before share_with even though its value is one higher, so sorting by value would swap
     * these two lines.
     */
    public static final int abc_shareactionprovider_share_with_application = (int) 2131624312L;
    public static final int abc_shareactionprovider_share_with = (int) 2131624311L;
    public static final int abc_toolbar_collapse_description = (int) 2131624313L;
    /**
     * The error values form a consecutive block running from canceled through hw_not_available,
     * lockout, no_space and timeout up to unable_to_process.
     */
    public static final int fingerprint_error_hw_not_available = (int) 2131624353L;
    public static final int fingerprint_error_canceled = (int) 2131624352L;
    public static final int fingerprint_error_no_space = (int) 2131624355L;
    public static final int fingerprint_error_timeout = (int) 2131624356L;
    public static final int fingerprint_error_lockout = (int) 2131624354L;
    public static final int fingerprint_error_unable_to_process = (int) 2131624357L;
    /**
     * Takes the value one above unable_to_process, directly after the error block.
     */
    public static final int fingerprint_not_recognized = (int) 2131624358L;
    /**
     * The acquisition messages take the values just below the error block: imager_dirty is lowest,
     * then insufficient, partial and too_fast, and too_slow sits one under canceled.
     */
    public static final int fingerprint_acquired_partial = (int) 2131624349L;
    public static final int fingerprint_acquired_insufficient = (int) 2131624348L;
    public static final int fingerprint_acquired_imager_dirty = (int) 2131624347L;
    public static final int fingerprint_acquired_too_fast = (int) 2131624350L;
    public static final int fingerprint_acquired_too_slow = (int) 2131624351L;
    /**
     * Has the highest value of the fingerprint group, one above not_recognized.
     */
    public static final int fingerprints = (int) 2131624359L;
}
