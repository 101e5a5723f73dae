package com.king.wechat.qrcode;

public final class R {

    private R() {}

    public static final class attr {
        private attr() {}

        public static final int camera_id = 2130903158;
        public static final int show_fps = 2130903741;
    };

    public static final class id {
        private id() {}

        public static final int any = 2131230794;
        public static final int back = 2131230801;
        public static final int front = 2131230910;
    };

    public static final class styleable {

        private styleable() {}

        public static final int[] CameraBridgeViewBase = {
                2130903158,
                2130903741
        };

        public static final int CameraBridgeViewBase_camera_id = 0;
        public static final int CameraBridgeViewBase_show_fps = 1;
    };
}
