package com.cynovia.cyapi;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class dimen {
        public static final int padding_large=0x7f0a0002;
        public static final int padding_medium=0x7f0a0001;
        public static final int padding_small=0x7f0a0000;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020189;
    }
    public static final class id {
        public static final int asksportdatabutton=0x7f0d00fe;
        public static final int button2=0x7f0d00fa;
        public static final int button4=0x7f0d00fc;
        public static final int caloriestextView=0x7f0d0106;
        public static final int connectcheckbutton=0x7f0d00fb;
        public static final int distancetextView=0x7f0d0105;
        public static final int minusbutton=0x7f0d010a;
        public static final int pausebutton=0x7f0d0100;
        public static final int plusebutton=0x7f0d010b;
        public static final int quickstartbutton=0x7f0d00fd;
        public static final int rpmtextView=0x7f0d0109;
        public static final int row_description=0x7f0d01f0;
        public static final int row_title=0x7f0d01ef;
        public static final int seekBar1=0x7f0d010c;
        public static final int speedtextView=0x7f0d0107;
        public static final int startbutton=0x7f0d00ff;
        public static final int stopbutton=0x7f0d0101;
        public static final int textView1=0x7f0d0071;
        public static final int textView2=0x7f0d0102;
        public static final int textView3=0x7f0d0104;
        public static final int timetextView=0x7f0d0103;
        public static final int watttextView=0x7f0d0108;
    }
    public static final class layout {
        public static final int activity_admain=0x7f03000f;
        public static final int row_detail=0x7f030042;
    }
    public static final class string {
        public static final int aio_ctrl_1=0x7f070057;
        public static final int aio_ctrl_2=0x7f070058;
        public static final int aio_ctrl_3=0x7f070059;
        public static final int aio_ctrl_4=0x7f07005a;
        public static final int aio_ctrl_5=0x7f07005b;
        public static final int aio_ctrl_6=0x7f07005c;
        public static final int aio_ctrl_7=0x7f07005d;
        public static final int app_name=0x7f07002a;
        public static final int automation=0x7f07003a;
        public static final int blue=0x7f07003f;
        public static final int choose_file=0x7f070033;
        public static final int compare_file=0x7f070063;
        public static final int connect=0x7f07002b;
        public static final int connecting=0x7f070037;
        public static final int detail_addr=0x7f070045;
        public static final int detail_device_class=0x7f070047;
        public static final int detail_name=0x7f070044;
        public static final int detail_uuids=0x7f070046;
        public static final int device_class_audiovideo=0x7f070048;
        public static final int device_class_computer=0x7f070049;
        public static final int device_class_health=0x7f07004a;
        public static final int device_class_imaging=0x7f07004b;
        public static final int device_class_misc=0x7f07004c;
        public static final int device_class_networking=0x7f07004d;
        public static final int device_class_peripheral=0x7f07004e;
        public static final int device_class_phone=0x7f07004f;
        public static final int device_class_toy=0x7f070050;
        public static final int device_class_uncategorized=0x7f070051;
        public static final int device_class_wearable=0x7f070052;
        public static final int device_menu_choose=0x7f070041;
        public static final int device_menu_detail=0x7f070042;
        public static final int device_menu_rm_bond=0x7f070043;
        public static final int device_menu_title=0x7f070040;
        public static final int disconnected=0x7f070038;
        public static final int discovering=0x7f070036;
        public static final int echo_desc=0x7f070068;
        public static final int echo_state=0x7f070069;
        public static final int echo_title=0x7f070067;
        public static final int empty_function=0x7f07003c;
        public static final int empty_list=0x7f07003b;
        public static final int func_light=0x7f07005e;
        public static final int func_light_desc=0x7f07005f;
        public static final int green=0x7f07003e;
        public static final int main_scan_desc=0x7f070054;
        public static final int main_scan_title=0x7f070053;
        public static final int main_weight_desc=0x7f070056;
        public static final int main_weight_title=0x7f070055;
        public static final int more=0x7f070032;
        public static final int off=0x7f07002e;
        public static final int on=0x7f07002d;
        public static final int red=0x7f07003d;
        public static final int running_automation=0x7f070039;
        public static final int scan=0x7f070030;
        public static final int scanning=0x7f070035;
        public static final int send=0x7f07002f;
        public static final int start=0x7f070031;
        public static final int stop_scan=0x7f070034;
        public static final int target=0x7f07002c;
        public static final int timer_delta=0x7f070064;
        public static final int timer_repeat=0x7f070066;
        public static final int timer_size=0x7f070065;
        public static final int title_chr=0x7f070061;
        public static final int title_dsc=0x7f070062;
        public static final int title_srv=0x7f070060;
        public static final int with_response=0x7f07006a;
    }
    public static final class style {

        public static final int AppBaseTheme=0x7f060006;
        public static final int AppTheme=0x7f060007;
    }
}
