package com.raltevan.sdk;

public final class R {
	private R(){}
	public static final class raw{
		private raw(){}
		public static final int beep = 2131558400;
		public static final int click1 = 2131558401;
	}
	public static final class style{
		private style(){}
		public static final int AppBaseTheme = 2131689478;
		public static final int AppTheme = 2131689479;
		public static final int TransparentProgressDialog = 2131689800;
	}
	public static final class drawable{
		private drawable(){}
		public static final int ic_progressing = 2131165351;
		public static final int ic_launcher = 2131165345;
		public static final int axisbank = 2131165275;
		public static final int payswiff = 2131165380;
		public static final int rblbank = 2131165384;
	}
	public static final class string{
		private string(){}
		public static final int app_name = 2131624070;
		public static final int app_name_config = 2131624071;
	}
}
