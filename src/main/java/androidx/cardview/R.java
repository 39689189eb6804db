package androidx.cardview;

/** @noinspection all*/
public final class R {
    private R() {
    }

    /** @noinspection unused*/
    public static final class attr {
        public static final int cardBackgroundColor = 2130903255;
        public static final int cardCornerRadius = 2130903256;
        public static final int cardElevation = 2130903257;
        public static final int cardMaxElevation = 2130903259;
        public static final int cardPreventCornerOverlap = 2130903260;
        public static final int cardUseCompatPadding = 2130903261;
        public static final int cardViewStyle = 2130903262;
        public static final int contentPadding = 2130903411;
        public static final int contentPaddingBottom = 2130903412;
        public static final int contentPaddingLeft = 2130903414;
        public static final int contentPaddingRight = 2130903415;
        public static final int contentPaddingTop = 2130903417;

        private attr() {
        }
    }

    /** @noinspection unused*/
    public static final class color {
        public static final int cardview_dark_background = 2131034334;
        public static final int cardview_light_background = 2131034335;
        public static final int cardview_shadow_end_color = 2131034336;
        public static final int cardview_shadow_start_color = 2131034337;

        private color() {
        }
    }

    /** @noinspection unused*/
    public static final class dimen {
        public static final int cardview_compat_inset_shadow = 2131099737;
        public static final int cardview_default_elevation = 2131099738;
        public static final int cardview_default_radius = 2131099739;

        private dimen() {
        }
    }

    /** @noinspection unused*/
    public static final class style {
        public static final int Base_CardView = 2131755026;
        public static final int CardView = 2131755282;
        public static final int CardView_Dark = 2131755283;
        public static final int CardView_Light = 2131755284;

        private style() {
        }
    }

    /** @noinspection unused*/
    public static final class styleable {
        public static final int CardView_android_minHeight = 1;
        public static final int CardView_android_minWidth = 0;
        public static final int CardView_cardBackgroundColor = 2;
        public static final int CardView_cardCornerRadius = 3;
        public static final int CardView_cardElevation = 4;
        public static final int CardView_cardMaxElevation = 5;
        public static final int CardView_cardPreventCornerOverlap = 6;
        public static final int CardView_cardUseCompatPadding = 7;
        public static final int CardView_contentPadding = 8;
        public static final int CardView_contentPaddingBottom = 9;
        public static final int CardView_contentPaddingLeft = 10;
        public static final int CardView_contentPaddingRight = 11;
        public static final int CardView_contentPaddingTop = 12;
        public static final int[] CardView = new int[]{16843071, 16843072, 2130903255, 2130903256, 2130903257, 2130903259, 2130903260, 2130903261, 2130903411, 2130903412, 2130903414, 2130903415, 2130903417};

        private styleable() {
        }
    }
}
