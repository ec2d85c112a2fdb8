package com.lanrotix.lib;

public final class R {

    public static final class drawable {



        public static final int stato8=0x7f020308;



        public static final int stato9=0x7f020309;



        public static final int swing=0x7f02030a;



        public static final int switch_off=0x7f02030b;



        public static final int switch_on=0x7f02030c;



        public static final int switch_selector=0x7f02030d;



        public static final int switch_x=0x7f02030e;



        public static final int tapparella=0x7f020311;



        public static final int tapparella_da_abbassare=0x7f020312;



        public static final int tapparella_da_alzare=0x7f020313;



        public static final int tapparella_x=0x7f020314;



        public static final int televisione=0x7f020315;



        public static final int televisione_spenta=0x7f020316;



        public static final int televisione_x=0x7f020317;



        public static final int temp_humidity_white=0x7f020318;



        public static final int temp_mini=0x7f020319;



        public static final int temp_white_icon=0x7f02031a;



        public static final int temperatura=0x7f02031b;



        public static final int temperatura_x=0x7f02031c;



        public static final int temperature_humidity=0x7f02031d;



        public static final int temperature_senso_white=0x7f02031e;



        public static final int temperature_sensor=0x7f02031f;



        public static final int temphum11=0x7f020320;



        public static final int temporiz=0x7f020321;



        public static final int termo=0x7f020322;



        public static final int termo_x=0x7f020323;



        public static final int termostato=0x7f020324;



        public static final int textfield_default=0x7f020325;



        public static final int tgl_btn_off=0x7f020326;



        public static final int tgl_btn_on=0x7f020327;



        public static final int thermometer=0x7f020328;



        public static final int time=0x7f020329;



        public static final int time_band_bg_selector=0x7f02032a;



        public static final int time_pressed=0x7f02032b;



        public static final int title_bar=0x7f02032c;



        public static final int title_btn_back_off=0x7f02032d;



        public static final int title_btn_back_on=0x7f02032e;



        public static final int title_btn_capture_off=0x7f02032f;



        public static final int title_btn_capture_on=0x7f020330;



        public static final int title_btn_liveview_off=0x7f020331;



        public static final int title_btn_liveview_on=0x7f020332;



        public static final int title_btn_play_off=0x7f020333;



        public static final int title_btn_play_on=0x7f020334;



        public static final int title_btn_refresh_off=0x7f020335;



        public static final int title_btn_refresh_on=0x7f020336;



        public static final int title_btn_search_off=0x7f020337;



        public static final int title_btn_search_on=0x7f020338;



        public static final int title_btn_timeline_off=0x7f020339;



        public static final int title_btn_timeline_on=0x7f02033a;



        public static final int title_text_log=0x7f02033b;



        public static final int title_text_search=0x7f02033c;



        public static final int title_text_setup=0x7f02033d;



        public static final int tondo_bianco_trasp=0x7f02033e;



        public static final int transparent_selection=0x7f02033f;



        public static final int umbrella=0x7f020340;



        public static final int unknown_dev=0x7f020341;



        public static final int unreachable_cam=0x7f020342;



        public static final int usb=0x7f020343;



        public static final int uscite=0x7f020344;



        public static final int uscite_alarm=0x7f020345;



        public static final int uscite_x=0x7f020346;



        public static final int users_icon_edison=0x7f020347;



        public static final int videomap=0x7f020348;



        public static final int wait_for_video=0x7f020349;



        public static final int waiting_image=0x7f02034a;



        public static final int warning=0x7f02034b;



        public static final int watt_icon_txt=0x7f02034c;



        public static final int weather_cd=0x7f02034d;



        public static final int weather_ch=0x7f02034e;



        public static final int weather_ch_alt=0x7f02034f;



        public static final int weather_cl=0x7f020350;



        public static final int weather_cloud=0x7f020351;



        public static final int weather_cloud_moon=0x7f020352;



        public static final int weather_cloud_sun=0x7f020353;



        public static final int weather_cr=0x7f020354;



        public static final int weather_cr_alt=0x7f020355;



        public static final int weather_cs=0x7f020356;



        public static final int weather_csa=0x7f020357;



        public static final int weather_fog=0x7f020358;



        public static final int weather_fog_alt=0x7f020359;



        public static final int weather_hurricane=0x7f02035a;



        public static final int weather_moon=0x7f02035b;



        public static final int weather_snowflake=0x7f02035c;



        public static final int weather_sun=0x7f02035d;



        public static final int weather_white_cloud=0x7f02035e;



        public static final int weather_wind=0x7f02035f;



        public static final int wifi_0=0x7f020360;



        public static final int wifi_1=0x7f020361;



        public static final int wifi_2=0x7f020362;



        public static final int wifi_3=0x7f020363;



        public static final int wifi_4=0x7f020364;



        public static final int wifi_5=0x7f020365;



        public static final int wifi_level0=0x7f020366;



        public static final int wifi_level1=0x7f020367;



        public static final int wifi_level2=0x7f020368;



        public static final int wifi_level3=0x7f020369;



        public static final int wifi_level4=0x7f02036a;



        public static final int z_switch=0x7f02036b;



        public static final int z_switch_x=0x7f02036c;



        public static final int z_wave=0x7f02036d;



        public static final int zigbee_dev_logo=0x7f02036e;



        public static final int zw_dimmer=0x7f02036f;



        public static final int zw_door_win_det=0x7f020370;



        public static final int zw_door_win_det_alarm=0x7f020371;



        public static final int zw_flood_detector=0x7f020372;



        public static final int zw_flood_detector_alarm=0x7f020373;



        public static final int zw_humidity_sensor=0x7f020374;



        public static final int zw_light=0x7f020375;



        public static final int zw_micro_illuminator_g2=0x7f020376;



        public static final int zw_micro_illuminator_g2_x=0x7f020377;



        public static final int zw_plugin_dimmer_receiver=0x7f020378;



        public static final int zw_plugin_dimmer_receiver_x=0x7f020379;



        public static final int zw_plugin_on_off_module=0x7f02037a;



        public static final int zw_plugin_on_off_module_x=0x7f02037b;



        public static final int zw_pm_icon=0x7f02037c;



        public static final int zw_power_reader=0x7f02037d;



        public static final int zw_sensore_temperatura=0x7f02037e;



        public static final int zw_switch=0x7f02037f;



        public static final int zw_switch_g2=0x7f020380;



        public static final int zw_switch_g2_x=0x7f020381;



        public static final int zw_tapparella=0x7f020382;



        public static final int zw_tapparella_down=0x7f020383;



        public static final int zw_tapparella_up=0x7f020384;



        public static final int zwave_dev_logo=0x7f020385;

    }

    public static final class id {



         public static final int BarLayout=0x7f0d0181;



         public static final int EmailLine=0x7f0d0208;



         public static final int FirstNameLine=0x7f0d0210;



         public static final int FiscalCodeLine=0x7f0d0216;



         public static final int Flash=0x7f0d019a;



         public static final int LastNameLine=0x7f0d0213;



         public static final int Linear0=0x7f0d016b;



         public static final int Linear1=0x7f0d0172;



         public static final int Linear11=0x7f0d0176;



         public static final int Linear2=0x7f0d0175;



         public static final int LinearLayoutRow1=0x7f0d0163;



         public static final int LinearLayoutRow2=0x7f0d0166;



         public static final int LinearLayoutTop=0x7f0d0162;



         public static final int LytName=0x7f0d017e;



         public static final int MiddleLayout=0x7f0d017f;



         public static final int NationLine=0x7f0d0219;



         public static final int PPShortcutView1=0x7f0d0164;



         public static final int PPShortcutView2=0x7f0d0165;



         public static final int PPShortcutView3=0x7f0d0167;



         public static final int PPShortcutView4=0x7f0d0168;



         public static final int RePasswordLine=0x7f0d020d;



         public static final int RelativeLayout01=0x7f0d01b7;



         public static final int RelativeLayout1=0x7f0d012f;



         public static final int TextView01=0x7f0d0268;



         public static final int UsernameText=0x7f0d0234;



         public static final int accept_contract=0x7f0d0227;



         public static final int accept_contract_line=0x7f0d0225;



         public static final int accept_privacy=0x7f0d022b;



         public static final int accept_privacy_line=0x7f0d0229;



         public static final int action_area=0x7f0d0105;



         public static final int action_button=0x7f0d0107;



         public static final int action_button2=0x7f0d0108;



         public static final int action_button3=0x7f0d0109;



         public static final int action_label=0x7f0d010a;



         public static final int action_value=0x7f0d0106;



         public static final int addOption=0x7f0d0285;



         public static final int addressLine=0x7f0d021f;



         public static final int address_value=0x7f0d0221;



         public static final int admin_user=0x7f0d00d5;



         public static final int adress=0x7f0d0220;



         public static final int after_action=0x7f0d0276;



         public static final int after_text=0x7f0d0275;



         public static final int air=0x7f0d024b;



         public static final int airlinear=0x7f0d024a;



         public static final int always=0x7f0d0251;



         public static final int amPm=0x7f0d0302;



         public static final int apkVersionsText=0x7f0d0153;



         public static final int apn_auth_chap=0x7f0d00bb;



         public static final int apn_auth_none=0x7f0d00bd;



         public static final int apn_auth_pap=0x7f0d00ba;



         public static final int apn_auth_pap_chap=0x7f0d00bc;



         public static final int apn_auth_radio_group=0x7f0d00b9;



         public static final int apn_bearer_ehrpd=0x7f0d00c0;



         public static final int apn_bearer_lte=0x7f0d00bf;



         public static final int apn_bearer_radio_group=0x7f0d00be;



         public static final int apn_bearer_unspec=0x7f0d00c1;



         public static final int apn_new_apn_apn=0x7f0d00c3;



         public static final int apn_new_apn_name=0x7f0d00c2;



         public static final int apn_numeric_field=0x7f0d00c9;



         public static final int apn_password_field=0x7f0d00c4;



         public static final int apn_protocol_ipv4=0x7f0d00c6;



         public static final int apn_protocol_ipv4_ipv6=0x7f0d00c8;



         public static final int apn_protocol_ipv6=0x7f0d00c7;



         public static final int apn_protocol_radio_group=0x7f0d00c5;



         public static final int apn_text_field=0x7f0d00ca;



         public static final int app_state=0x7f0d02dc;



         public static final int attState=0x7f0d028c;



         public static final int attachment_area=0x7f0d01a8;



         public static final int attachment_string=0x7f0d01a4;



         public static final int auth_webview;



         public static final int away_icon=0x7f0d01d7;



         public static final int away_switch=0x7f0d01d9;



         public static final int away_switch_layout=0x7f0d01d6;



         public static final int away_textView=0x7f0d01d8;



         public static final int b_list=0x7f0d004c;



         public static final int back=0x7f0d02e6;



         public static final int back_button=0x7f0d01ec;



         public static final int background=0x7f0d00fc;



         public static final int batteryLevel=0x7f0d00dc;



         public static final int battery_area=0x7f0d012e;



         public static final int battery_level=0x7f0d0112;



         public static final int batterybar=0x7f0d00dd;



         public static final int batterybutton=0x7f0d00de;



         public static final int batteryimage=0x7f0d00d8;



         public static final int batterystatus=0x7f0d016c;



         public static final int bg=0x7f0d0160;



         public static final int bgLayout=0x7f0d00d3;



         public static final int bgLinearLayout=0x7f0d015a;



         public static final int bg_layout=0x7f0d028a;



         public static final int bg_linearlayout=0x7f0d01af;



         public static final int body=0x7f0d008c;



         public static final int body2=0x7f0d011e;



         public static final int bodyCase=0x7f0d0170;



         public static final int body_area=0x7f0d0101;



         public static final int bottom_bar=0x7f0d0198;



         public static final int brandTxt=0x7f0d0243;



         public static final int brands=0x7f0d008b;



         public static final int brandspin=0x7f0d0244;



         public static final int button1=0x7f0d0050;



         public static final int button2=0x7f0d004f;



         public static final int button3=0x7f0d0051;



         public static final int buttonCancel=0x7f0d0064;



         public static final int buttonDown=0x7f0d02cb;



         public static final int buttonLine=0x7f0d0232;



         public static final int buttonOK=0x7f0d0065;



         public static final int buttonRefresh=0x7f0d02c8;



         public static final int buttonStop=0x7f0d02cc;



         public static final int buttonUp=0x7f0d02ca;



         public static final int buttonUpdate=0x7f0d02d0;



         public static final int button_HWTestBt=0x7f0d0071;



         public static final int button_HWTestIR=0x7f0d0073;



         public static final int button_HWTestLive=0x7f0d0074;



         public static final int button_HWTestMicrophone=0x7f0d0075;



         public static final int button_HWTestRs=0x7f0d0070;



         public static final int button_HWTestSensors=0x7f0d0072;



         public static final int button_HWTestWifi=0x7f0d006f;



         public static final int button_HWTestZigbee=0x7f0d0076;



         public static final int button_ScanHueLede=0x7f0d007a;



         public static final int button_StartLearning=0x7f0d0078;



         public static final int button_StopLearning=0x7f0d0079;



         public static final int button_addDevice=0x7f0d0292;



         public static final int button_addRule=0x7f0d0295;



         public static final int button_get_battery_status_smock_detector=0x7f0d02d4;



         public static final int button_get_smock_alarm_status_smock_detector=0x7f0d02d3;



         public static final int button_restart=0x7f0d007d;



         public static final int button_save_table=0x7f0d0306;



         public static final int calendar=0x7f0d024f;



         public static final int calendarecord=0x7f0d0053;



         public static final int cam_title=0x7f0d0191;



         public static final int camera=0x7f0d01a3;



         public static final int cancel=0x7f0d00d2;



         public static final int cancel_reg_btn=0x7f0d0206;



         public static final int captcha=0x7f0d0230;



         public static final int captchaLine=0x7f0d022f;



         public static final int captcha_image=0x7f0d022d;



         public static final int captcha_value=0x7f0d0231;



         public static final int category=0x7f0d01ce;



         public static final int center=0x7f0d009a;



         public static final int center0=0x7f0d0118;



         public static final int center1=0x7f0d0122;



         public static final int center123=0x7f0d0115;



         public static final int center2=0x7f0d0120;



         public static final int center456=0x7f0d0116;



         public static final int center4562=0x7f0d0121;



         public static final int center789=0x7f0d0117;



         public static final int centerfirst=0x7f0d0123;



         public static final int centerline=0x7f0d0055;



         public static final int centerprimo=0x7f0d011c;



         public static final int centersecond=0x7f0d0124;



         public static final int chargingText=0x7f0d00db;



         public static final int check_contract=0x7f0d0226;



         public static final int check_privacy=0x7f0d022a;



         public static final int chkBox=0x7f0d018d;



         public static final int chkBox_Mail=0x7f0d0263;



         public static final int chkBox_Push=0x7f0d0264;



         public static final int chk_fitScreen=0x7f0d0195;



         public static final int chk_showTitle=0x7f0d0194;



         public static final int circle_layout=0x7f0d01de;



         public static final int city=0x7f0d021d;



         public static final int cityLine=0x7f0d021c;



         public static final int city_value=0x7f0d021e;



         public static final int click_layout=0x7f0d00b7;



         public static final int code=0x7f0d0141;



         public static final int code_edit=0x7f0d0142;



         public static final int collapse=0x7f0d0127;



         public static final int color_bar=0x7f0d01b0;



         public static final int color_square=0x7f0d0129;



         public static final int complexDescription=0x7f0d0270;



         public static final int connection_info_label=0x7f0d01b4;



         public static final int connection_info_txt=0x7f0d01b6;



         public static final int content=0x7f0d00d6;



         public static final int content_frame=0x7f0d0159;



         public static final int content_temp_tempreture=0x7f0d005e;



         public static final int control_panel_tool_bar=0x7f0d0192;



         public static final int cool=0x7f0d02eb;



         public static final int copy_ip=0x7f0d0132;



         public static final int datasignal=0x7f0d016e;



         public static final int datatype=0x7f0d016f;



         public static final int date=0x7f0d014e;



         public static final int dayOfMonth=0x7f0d0054;



         public static final int deattState=0x7f0d028d;



         public static final int delete=0x7f0d01ba;



         public static final int description=0x7f0d018c;



         public static final int devName=0x7f0d028b;



         public static final int dev_icon=0x7f0d02df;



         public static final int deviceName=0x7f0d0299;



         public static final int deviceNameValue=0x7f0d029a;



         public static final int device_action=0x7f0d0273;



         public static final int device_address=0x7f0d00af;



         public static final int device_description=0x7f0d0272;



         public static final int device_icon=0x7f0d0103;



         public static final int device_name=0x7f0d00ae;



         public static final int device_name_dx=0x7f0d00ff;



         public static final int device_name_sx=0x7f0d00fe;



         public static final int device_status=0x7f0d0110;



         public static final int dhcpsetting=0x7f0d02b6;



         public static final int dimmer_area=0x7f0d012d;



         public static final int dimmer_bar=0x7f0d012c;



         public static final int discover=0x7f0d01a2;



         public static final int displayName=0x7f0d01b9;



         public static final int dlink_ip_edit=0x7f0d0134;



         public static final int dlink_name_edit=0x7f0d0131;



         public static final int dlink_name_text=0x7f0d0130;



         public static final int dlink_pass_edit=0x7f0d0139;



         public static final int dlink_port_edit=0x7f0d0136;



         public static final int dlink_user_edit=0x7f0d0138;



         public static final int down=0x7f0d0092;



         public static final int down_arrow=0x7f0d01ac;



         public static final int down_arrow_minutes=0x7f0d02a8;



         public static final int down_arrow_seconds=0x7f0d02ab;



         public static final int dx=0x7f0d00a0;



         public static final int dxlinear=0x7f0d009e;



         public static final int dynamic_area=0x7f0d0104;



         public static final int editCategory=0x7f0d01cf;



         public static final int editPwd=0x7f0d02b2;



         public static final int editTextDNS1=0x7f0d02be;



         public static final int editTextDNS2=0x7f0d02c0;



         public static final int editTextGateway=0x7f0d02ba;



         public static final int editTextIP=0x7f0d02b8;



         public static final int editTextMask=0x7f0d02bc;



         public static final int editTextNewPwd=0x7f0d00ee;



         public static final int editTextNewPwdAgain=0x7f0d00f0;



         public static final int editTextOldPwd=0x7f0d00ec;



         public static final int editTextPassword=0x7f0d0237;



         public static final int editTextUsername=0x7f0d0235;



         public static final int editUsername=0x7f0d02b0;



         public static final int editValue=0x7f0d0068;



         public static final int edit_mail=0x7f0d025e;



         public static final int editext_message=0x7f0d0262;



         public static final int editlabel1=0x7f0d01d2;



         public static final int editlabel2=0x7f0d01d5;



         public static final int eigth=0x7f0d00ac;



         public static final int email_view=0x7f0d025c;



         public static final int empty_action_text=0x7f0d028e;



         public static final int empty_area=0x7f0d0100;



         public static final int energy_text=0x7f0d02d7;



         public static final int et_rec_name=0x7f0d02a2;



         public static final int event=0x7f0d014d;



         public static final int eventList=0x7f0d0169;



         public static final int event_date=0x7f0d0147;



         public static final int event_date1=0x7f0d014a;



         public static final int event_date2=0x7f0d014b;



         public static final int event_datelinear=0x7f0d0146;



         public static final int event_description=0x7f0d014c;



         public static final int event_entity=0x7f0d0149;



         public static final int event_entitylinear=0x7f0d0148;



         public static final int event_macrolinear=0x7f0d0144;



         public static final int event_type=0x7f0d0145;



         public static final int exit=0x7f0d00a1;



         public static final int exitImage=0x7f0d0183;



         public static final int expand=0x7f0d0111;



         public static final int expandablelistview=0x7f0d006d;



         public static final int expandbleview=0x7f0d00e2;



         public static final int expandbleview2=0x7f0d011a;



         public static final int fan=0x7f0d02ea;



         public static final int fanspeed=0x7f0d02ed;



         public static final int fatherif=0x7f0d0252;



         public static final int fatherthen=0x7f0d0255;



         public static final int fg_icon=0x7f0d01db;



         public static final int fg_switch=0x7f0d01dd;



         public static final int fg_switch_layout=0x7f0d01da;



         public static final int fg_textView=0x7f0d01dc;



         public static final int fireIcon=0x7f0d02d1;



         public static final int first=0x7f0d008d;



         public static final int firstDimmer=0x7f0d01c9;



         public static final int firstLine=0x7f0d01d0;



         public static final int first_line=0x7f0d0271;



         public static final int first_name=0x7f0d0211;



         public static final int first_name_value=0x7f0d0212;



         public static final int first_row=0x7f0d02fc;



         public static final int first_row_with_radio=0x7f0d02f9;



         public static final int firstcol=0x7f0d008f;



         public static final int fiscal_code=0x7f0d0217;



         public static final int fiscal_code_value=0x7f0d0218;



         public static final int five=0x7f0d00a9;



         public static final int footer=0x7f0d0126;



         public static final int forgotten_password=0x7f0d01a1;



         public static final int four=0x7f0d00a7;



         public static final int full=0x7f0d0088;



         public static final int giu=0x7f0d009d;



         public static final int gridView=0x7f0d018b;



         public static final int gridview=0x7f0d0059;



         public static final int groupindicator=0x7f0d0200;



         public static final int header=0x7f0d0113;



         public static final int header2=0x7f0d011b;



         public static final int hints=0x7f0d0067;



         public static final int homeData=0x7f0d0174;



         public static final int homeTime=0x7f0d0173;



         public static final int hour=0x7f0d02ff;



         public static final int hr0=0x7f0d030a;



         public static final int hr00=0x7f0d030b;



         public static final int hr01=0x7f0d030c;



         public static final int hr02=0x7f0d030d;



         public static final int hr03=0x7f0d030e;



         public static final int hr04=0x7f0d030f;



         public static final int hr05=0x7f0d0310;



         public static final int hr06=0x7f0d0311;



         public static final int hr07=0x7f0d0312;



         public static final int hr1=0x7f0d0313;



         public static final int hr10=0x7f0d0314;



         public static final int hr100=0x7f0d0364;



         public static final int hr101=0x7f0d0365;



         public static final int hr102=0x7f0d0366;



         public static final int hr103=0x7f0d0367;



         public static final int hr104=0x7f0d0368;



         public static final int hr105=0x7f0d0369;



         public static final int hr106=0x7f0d036a;



         public static final int hr107=0x7f0d036b;



         public static final int hr11=0x7f0d0315;



         public static final int hr110=0x7f0d036c;



         public static final int hr111=0x7f0d036d;



         public static final int hr112=0x7f0d036e;



         public static final int hr113=0x7f0d036f;



         public static final int hr114=0x7f0d0370;

    }

}
