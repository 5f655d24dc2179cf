package android.support.transition;

public final class R {
    public static final class id {
        public static final int action_container = 2131296278;
        public static final int action_divider = 2131296281;
        public static final int action_image = 2131296283;
        public static final int action_text = 2131296292;
        public static final int actions = 2131296293;
        public static final int async = 2131296299;
        public static final int blocking = 2131296308;
        public static final int chronometer = 2131296320;
        public static final int forever = 2131296372;
        public static final int ghost_view = 2131296374;
        public static final int icon = 2131296380;
        public static final int icon_group = 2131296381;
        public static final int info = 2131296387;
        public static final int italic = 2131296390;
        public static final int line1 = 2131296394;
        public static final int line3 = 2131296395;
        public static final int normal = 2131296416;
        public static final int notification_background = 2131296417;
        public static final int notification_main_column = 2131296418;
        public static final int notification_main_column_container = 2131296419;
        public static final int parent_matrix = 2131296426;
        public static final int right_icon = 2131296438;
        public static final int right_side = 2131296439;
        public static final int save_image_matrix = 2131296442;
        public static final int save_non_transition_alpha = 2131296443;
        public static final int save_scale_type = 2131296444;
        public static final int tag_transition_group = 2131296492;
        public static final int text = 2131296493;
        public static final int text2 = 2131296494;
        public static final int time = 2131296500;
        public static final int title = 2131296502;
        public static final int transition_current_scene = 2131296508;
        public static final int transition_layout_save = 2131296509;
        public static final int transition_position = 2131296510;
        public static final int transition_scene_layoutid_cache = 2131296511;
        public static final int transition_transform = 2131296512;
    }
}
