package com.qualarel.unity;

public final class R {

	// Empty constructor to make it not instantiable.
	private R() {
	}

	public static final class style {

		public static final int Theme_NativeShareTransparent = 2131821197;

		private style() {
		}
	}

	public static final class id {

		public static final int native_share_app_icon = 2131362250;
		public static final int native_share_app_name = 2131362251;
		public static final int native_share_grid_view_holder = 2131362252;

		private id() {
		}
	}

	public static final class layout {

		public static final int native_share_custom_dialog_holder = 2131558526;
		public static final int native_share_grid_element = 2131558527;
		public static final int native_share_grid_view = 2131558528;

		private layout() {
		}
	}
}
