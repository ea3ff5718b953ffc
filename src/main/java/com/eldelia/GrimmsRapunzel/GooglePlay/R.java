package com.eldelia.GrimmsRapunzel.GooglePlay;

public final class R {
	public static final class attr {
	}
	public static final class drawable {
		public static final int icon = 0x7f020000;
	}
	public static final class string {
		public static final int application_error = 0x7f030000;
		public static final int string_retry = 0x7f030001;
		public static final int string_ok = 0x7f030002;
		public static final int string_license_failed = 0x7f030003;
		public static final int string_exit = 0x7f030004;
		public static final int license_check_error = 0x7f030005;
		public static final int string_please_sign_in = 0x7f030006;
		public static final int no_internet_conn = 0x7f030007;
		public static final int app_name = 0x7f030008;
	}
	
	public static final class style {
		public static final int NoActionBar = 0x7f040000;
	}
}
