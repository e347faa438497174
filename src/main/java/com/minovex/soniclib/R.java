package com.minovex.soniclib;

public final class R {
	private R() {}
	public static final class drawable {
		private drawable() {}
		public static int launch_screen=0x7f0801b2;
	}
	public static final class mipmap {
		private mipmap() {}
		public static int large_app_icon=0x7f100005;
	}
	public static final class string {
		private string() {}
		public static int app_name=0x7f130024;
	}
	public static final class style {
		private style() {}
		public static int MainLauncher=0x7f14014c;
		public static int PopupStyleActivityTheme=0x7f140176;
	}
}
