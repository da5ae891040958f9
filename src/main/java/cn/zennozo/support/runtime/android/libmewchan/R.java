package cn.zennozo.support.runtime.android.libmewchan;

public final class R {

	public static final class drawable {
		public static final int mewvillage_brand_logo = 2130837521;
		public static final int mewvillage_launch_background = 2130837522;
	}

	public static final class style {
		public static final int mew_village = 2131034112;
	}

}
