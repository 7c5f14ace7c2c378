package android.support.transition;

public final class R {

    public static final class id {

        public static final int action_container = 2131296270;

        public static final int action_divider = 2131296272;

        public static final int action_image = 2131296273;

        public static final int action_text = 2131296279;

        public static final int actions = 2131296280;

        public static final int async = 2131296289;

        public static final int blocking = 2131296294;

        public static final int chronometer = 2131296336;

        public static final int forever = 2131296373;

        public static final int ghost_view = 2131296374;

        public static final int icon = 2131296377;

        public static final int icon_group = 2131296378;

        public static final int info = 2131296394;

        public static final int italic = 2131296400;

        public static final int line1 = 2131296421;

        public static final int line3 = 2131296422;

        public static final int normal = 2131296436;

        public static final int notification_background = 2131296437;

        public static final int notification_main_column = 2131296438;

        public static final int notification_main_column_container = 2131296439;

        public static final int parent_matrix = 2131296445;

        public static final int right_icon = 2131296457;

        public static final int right_side = 2131296458;

        public static final int save_image_matrix = 2131296459;

        public static final int save_non_transition_alpha = 2131296460;

        public static final int save_scale_type = 2131296461;

        public static final int tag_transition_group = 2131296509;

        public static final int text = 2131296510;

        public static final int text2 = 2131296511;

        public static final int time = 2131296518;

        public static final int title = 2131296519;

        public static final int transition_current_scene = 2131296530;

        public static final int transition_layout_save = 2131296531;

        public static final int transition_position = 2131296532;

        public static final int transition_scene_layoutid_cache = 2131296533;

        public static final int transition_transform = 2131296534;
    }

}
