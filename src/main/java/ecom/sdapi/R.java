package ecom.sdapi;

public final class R {
	public static final class layout {
		/** 畫面的 Layout 資訊
		 */
		public static final int main = 0x7f030018;
	}
	public static final class drawable {
		/** APK Icon
		 */
		public static final int icon = 0x7f020077;
	}
}
