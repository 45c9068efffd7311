/*
 * Maps each listed name to a fixed int value through public static fields, with no methods or
 * instances involved: callers read a field through the class name, for example
 * DrawableResources.mtrl_ic_error, and get 0x7F080123. Every value shares the high half 0x7F08,
 * and the values rise strictly from the first field to the last, so no two names share a value.
 * The fields are assigned during class initialization, in declaration order, the first time any of
 * them is touched.
 */
package com.google.android.material;

/**
 * Declared abstract with no abstract members, so it cannot be created with new and serves only as
 * a holder whose static fields are read directly.
 */
public abstract class DrawableResources {

    /**
     * None of these fields is final, so any code can overwrite one at run time and later readers
     * will see the new value. For the same reason they are not constant expressions: javac does
     * not inline them into callers, and they cannot be used as case labels in a switch.
     */
    public static int abc_ab_share_pack_mtrl_alpha = 0x7F08002D;
    public static int abc_action_bar_item_background_material = 0x7F08002E;
    public static int abc_btn_borderless_material = 0x7F08002F;
    public static int abc_btn_check_material = 0x7F080030;
    public static int abc_btn_check_material_anim = 0x7F080031;
    /**
     * The numeric suffixes in these two names (000 and 015) do not carry into the values, which
     * differ by exactly one: 0x7F080032 and 0x7F080033.
     */
    public static int abc_btn_check_to_on_mtrl_000 = 0x7F080032;
    public static int abc_btn_check_to_on_mtrl_015 = 0x7F080033;
    public static int abc_btn_colored_material = 0x7F080034;
    public static int abc_btn_default_mtrl_shape = 0x7F080035;
    public static int abc_btn_radio_material = 0x7F080036;
    public static int abc_btn_radio_material_anim = 0x7F080037;
    public static int abc_btn_radio_to_on_mtrl_000 = 0x7F080038;
    public static int abc_btn_radio_to_on_mtrl_015 = 0x7F080039;
    public static int abc_btn_switch_to_on_mtrl_00001 = 0x7F08003A;
    public static int abc_btn_switch_to_on_mtrl_00012 = 0x7F08003B;
    public static int abc_cab_background_internal_bg = 0x7F08003C;
    public static int abc_cab_background_top_material = 0x7F08003D;
    public static int abc_cab_background_top_mtrl_alpha = 0x7F08003E;
    public static int abc_control_background_material = 0x7F08003F;
    public static int abc_dialog_material_background = 0x7F080040;
    public static int abc_edit_text_material = 0x7F080041;
    public static int abc_ic_ab_back_material = 0x7F080042;
    public static int abc_ic_arrow_drop_right_black_24dp = 0x7F080043;
    public static int abc_ic_clear_material = 0x7F080044;
    public static int abc_ic_commit_search_api_mtrl_alpha = 0x7F080045;
    public static int abc_ic_go_search_api_material = 0x7F080046;
    public static int abc_ic_menu_copy_mtrl_am_alpha = 0x7F080047;
    public static int abc_ic_menu_cut_mtrl_alpha = 0x7F080048;
    public static int abc_ic_menu_overflow_material = 0x7F080049;
    public static int abc_ic_menu_paste_mtrl_am_alpha = 0x7F08004A;
    public static int abc_ic_menu_selectall_mtrl_alpha = 0x7F08004B;
    public static int abc_ic_menu_share_mtrl_alpha = 0x7F08004C;
    public static int abc_ic_search_api_material = 0x7F08004D;
    public static int abc_ic_voice_search_api_material = 0x7F08004E;
    public static int abc_item_background_holo_dark = 0x7F08004F;
    public static int abc_item_background_holo_light = 0x7F080050;
    public static int abc_list_divider_material = 0x7F080051;
    public static int abc_list_divider_mtrl_alpha = 0x7F080052;
    public static int abc_list_focused_holo = 0x7F080053;
    public static int abc_list_longpressed_holo = 0x7F080054;
    public static int abc_list_pressed_holo_dark = 0x7F080055;
    public static int abc_list_pressed_holo_light = 0x7F080056;
    public static int abc_list_selector_background_transition_holo_dark = 0x7F080057;
    public static int abc_list_selector_background_transition_holo_light = 0x7F080058;
    public static int abc_list_selector_disabled_holo_dark = 0x7F080059;
    public static int abc_list_selector_disabled_holo_light = 0x7F08005A;
    public static int abc_list_selector_holo_dark = 0x7F08005B;
    public static int abc_list_selector_holo_light = 0x7F08005C;
    public static int abc_menu_hardkey_panel_mtrl_mult = 0x7F08005D;
    public static int abc_popup_background_mtrl_mult = 0x7F08005E;
    public static int abc_ratingbar_indicator_material = 0x7F08005F;
    public static int abc_ratingbar_material = 0x7F080060;
    public static int abc_ratingbar_small_material = 0x7F080061;
    public static int abc_scrubber_control_off_mtrl_alpha = 0x7F080062;
    public static int abc_scrubber_control_to_pressed_mtrl_000 = 0x7F080063;
    public static int abc_scrubber_control_to_pressed_mtrl_005 = 0x7F080064;
    public static int abc_scrubber_primary_mtrl_alpha = 0x7F080065;
    public static int abc_scrubber_track_mtrl_alpha = 0x7F080066;
    public static int abc_seekbar_thumb_material = 0x7F080067;
    public static int abc_seekbar_tick_mark_material = 0x7F080068;
    public static int abc_seekbar_track_material = 0x7F080069;
    public static int abc_spinner_mtrl_am_alpha = 0x7F08006A;
    public static int abc_spinner_textfield_background_material = 0x7F08006B;
    /**
     * Numbering is not contiguous here. The previous field holds 0x7F08006B and this one
     * 0x7F08006E, so 0x7F08006C and 0x7F08006D match no name in this class, and adding one to a
     * value does not reliably give another field.
     */
    public static int abc_switch_thumb_material = 0x7F08006E;
    public static int abc_switch_track_mtrl_alpha = 0x7F08006F;
    public static int abc_tab_indicator_material = 0x7F080070;
    public static int abc_tab_indicator_mtrl_alpha = 0x7F080071;
    public static int abc_text_cursor_material = 0x7F080072;
    public static int abc_textfield_activated_mtrl_alpha = 0x7F080076;
    public static int abc_textfield_default_mtrl_alpha = 0x7F080077;
    public static int abc_textfield_search_activated_mtrl_alpha = 0x7F080078;
    public static int abc_textfield_search_default_mtrl_alpha = 0x7F080079;
    public static int abc_textfield_search_material = 0x7F08007A;
    public static int abc_vector_test = 0x7F08007B;
    public static int avd_hide_password = 0x7F08007D;
    public static int avd_show_password = 0x7F08007E;
    /**
     * The jump from 0x7F08007E to 0x7F080086 still keeps the ascending order. A field added in
     * this region needs a value not already listed, since two equal ints cannot be told apart by
     * any comparison.
     */
    public static int btn_checkbox_checked_mtrl = 0x7F080086;
    public static int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7F080087;
    public static int btn_checkbox_unchecked_mtrl = 0x7F080088;
    public static int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7F080089;
    public static int btn_radio_off_mtrl = 0x7F08008A;
    public static int btn_radio_off_to_on_mtrl_animation = 0x7F08008B;
    public static int btn_radio_on_mtrl = 0x7F08008C;
    public static int btn_radio_on_to_off_mtrl_animation = 0x7F08008D;
    /**
     * Values leap here from 0x7F08008D to 0x7F0800C9, a step of 60. A field's position in the list
     * therefore does not give its value: this is the 85th field, yet its low byte is 0xC9.
     */
    public static int design_fab_background = 0x7F0800C9;
    public static int design_ic_visibility = 0x7F0800CA;
    public static int design_ic_visibility_off = 0x7F0800CB;
    public static int design_password_eye = 0x7F0800CC;
    public static int design_snackbar_background = 0x7F0800CD;
    public static int ic_clock_black_24dp = 0x7F0800E0;
    public static int ic_keyboard_black_24dp = 0x7F0800E9;
    public static int ic_m3_chip_check = 0x7F0800EB;
    public static int ic_m3_chip_checked_circle = 0x7F0800EC;
    public static int ic_m3_chip_close = 0x7F0800ED;
    public static int ic_mtrl_checked_circle = 0x7F0800EE;
    public static int ic_mtrl_chip_checked_black = 0x7F0800EF;
    public static int ic_mtrl_chip_checked_circle = 0x7F0800F0;
    public static int ic_mtrl_chip_close_circle = 0x7F0800F1;
    /**
     * From here on, the low half of each value passes 0xFF (0x010C here). Only the full int
     * separates these fields from earlier ones: the low byte alone, 0x0C, would not.
     */
    public static int m3_appbar_background = 0x7F08010C;
    public static int m3_popupmenu_background_overlay = 0x7F08010D;
    public static int m3_radiobutton_ripple = 0x7F08010E;
    public static int m3_selection_control_ripple = 0x7F08010F;
    public static int m3_tabs_background = 0x7F080110;
    public static int m3_tabs_line_indicator = 0x7F080111;
    public static int m3_tabs_rounded_line_indicator = 0x7F080112;
    public static int m3_tabs_transparent_background = 0x7F080113;
    public static int material_cursor_drawable = 0x7F080114;
    public static int material_ic_calendar_black_24dp = 0x7F080115;
    public static int material_ic_clear_black_24dp = 0x7F080116;
    public static int material_ic_edit_black_24dp = 0x7F080117;
    public static int material_ic_keyboard_arrow_left_black_24dp = 0x7F080118;
    public static int material_ic_keyboard_arrow_next_black_24dp = 0x7F080119;
    public static int material_ic_keyboard_arrow_previous_black_24dp = 0x7F08011A;
    public static int material_ic_keyboard_arrow_right_black_24dp = 0x7F08011B;
    public static int material_ic_menu_arrow_down_black_24dp = 0x7F08011C;
    public static int material_ic_menu_arrow_up_black_24dp = 0x7F08011D;
    public static int mtrl_dialog_background = 0x7F08011E;
    public static int mtrl_dropdown_arrow = 0x7F08011F;
    public static int mtrl_ic_arrow_drop_down = 0x7F080120;
    public static int mtrl_ic_arrow_drop_up = 0x7F080121;
    public static int mtrl_ic_cancel = 0x7F080122;
    public static int mtrl_ic_error = 0x7F080123;
    public static int mtrl_navigation_bar_item_background = 0x7F080124;
    public static int mtrl_popupmenu_background = 0x7F080125;
    public static int mtrl_popupmenu_background_overlay = 0x7F080126;
    public static int mtrl_tabs_default_indicator = 0x7F080127;
    public static int navigation_empty_icon = 0x7F080128;
    /**
     * 0x7F08012C is skipped between this field and navigation_empty_icon, and 0x7F080134 is
     * skipped further down before notification_template_icon_bg. Code should therefore look each
     * value up by field name rather than stepping through a range.
     */
    public static int notification_action_background = 0x7F08012B;
    public static int notification_bg = 0x7F08012D;
    public static int notification_bg_low = 0x7F08012E;
    public static int notification_bg_low_normal = 0x7F08012F;
    public static int notification_bg_low_pressed = 0x7F080130;
    public static int notification_bg_normal = 0x7F080131;
    public static int notification_bg_normal_pressed = 0x7F080132;
    public static int notification_icon_background = 0x7F080133;
    public static int notification_template_icon_bg = 0x7F080135;
    public static int notification_template_icon_low_bg = 0x7F080136;
    public static int notification_tile_bg = 0x7F080137;
    public static int notify_panel_notification_icon_bg = 0x7F080138;
    /**
     * The largest jump in the table, from 0x7F080138 to 0x7F08025B, falls just before this field.
     * A check that each value exceeds the one before it still holds through to the end.
     */
    public static int test_custom_background = 0x7F08025B;
    public static int tooltip_frame_dark = 0x7F08025D;
    /**
     * Last and largest value, 0x7F08025E. A field appended after it must be larger to keep the
     * strict ascending order that every earlier field follows.
     */
    public static int tooltip_frame_light = 0x7F08025E;
}
