package com.dratara.mcuproject;

public final class R {

    public static final class drawable {
         public static final int content_cruscotto_riquadro_demo=0x7f0200f6;
		public static final int content_thermometer=0x7f0200f7;
		public static final int ic_launcher=0x7f020153;
		public static final int color_control_cie_xy=0x7f0200d9;
      
    }

    public static final class style {
        public static final int AppBaseTheme = 0x7f060005;
        public static final int AppTheme = 0x7f060006;
    }
    public static final class id{
    		public static final int textView1 = 0x7f0d0052;
    		public static final int textView2 = 0x7f0d005c; 
    		public static final int textView3 = 0x7f0d03da; 
    		
    		public static final int imageView1 =0x7f0d0056;
    		
    		public static final int layoutTemp = 0x7f0d005d; 
    		public static final int content_temp_tempreture = 0x7f0d005e; 
    		public static final int temp_last_report_text=0x7f0d005f;
    	
    		//const another temp id, Netvox
    		public static final int zb_netvox_diaplaytext=0x7f0d03db;
    		public static final int zb_netvox_display=0x7f0d03d9;

		
    }
    public static final class layout{
    		public static final int content_view_switch_on_off_cfg = 0x7f03001b; 
    		public static final int content_view_tempreture = 0x7f03001c;
    		
    		public static final int zb_netvox_01c=0x7f0300c3;
    		public static final int zb_netvox_02c = 0x7f0300c4;
    }
    public static final class string {
    		public static final int app_name = 0x7f070023; 
    }
}
