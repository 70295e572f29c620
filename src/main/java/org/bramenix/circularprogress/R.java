package org.bramenix.circularprogress;

public final class R {
    public static final class array {
        public static final int circular_default_color_sequence = 2131558400;
    }

    public static final class attr {
        public static final int angleAnimationDurationMillis = 2130772135;
        public static final int borderWidth = 2130772132;
        public static final int colorSequence = 2130772133;
        public static final int minSweepAngle = 2130772136;
        public static final int sweepAnimationDurationMillis = 2130772134;
    }

    public static final class color {
        public static final int circular_blue = 2131492883;
        public static final int circular_green = 2131492884;
        public static final int circular_red = 2131492885;
        public static final int circular_yellow = 2131492886;
    }

    public static final class dimen {
        public static final int circular_default_border_width = 2131296334;
    }

    public static final class integer {
        public static final int circular_default_angleAnimationDurationMillis = 2131689475;
        public static final int circular_default_miniSweepAngle = 2131689476;
        public static final int circular_default_sweepAnimationDuration = 2131689477;
    }

    public static final class styleable {
        public static final int CircularProgressView_angleAnimationDurationMillis = 3;
        public static final int CircularProgressView_borderWidth = 0;
        public static final int CircularProgressView_colorSequence = 1;
        public static final int CircularProgressView_minSweepAngle = 4;
        public static final int CircularProgressView_sweepAnimationDurationMillis = 2;
        public static final int[] CircularProgressView = new int[]{R.attr.borderWidth, R.attr.colorSequence, R.attr.sweepAnimationDurationMillis, R.attr.angleAnimationDurationMillis, R.attr.minSweepAngle};
    }

}
