package com.galratix.aigis.common;

public final class R {

	private R() {
	}

	public static final class color {
		
		public static int ColorNavigationBarBackScreen = 2131034112;
		
		public static int ColorNotificationBackScreen = 2131034113;
		
		public static int dmm_default_background = 2131034247;
		private color() {
		}
	}

	public static final class drawable {
		
		public static int default_background = 2131165315;
		
		public static int ic_launcher = 2131165331;
		
		public static int small_icon = 2131165383;
		private drawable() {
		}
	}

	public static final class layout {
		
		public static int input_text = 2131427381;
		private layout() {
		}
	}

	public static final class string {

		public static int app_name = 2131755039;

		public static int notification_channel_id_important       = 2131755182;
		public static int notification_channel_id_news            = 2131755183;
		public static int notification_channel_id_stamina         = 2131755184;
		public static int notification_channel_name_important     = 2131755185;
		public static int notification_channel_name_news          = 2131755186;
		public static int notification_channel_name_stamina       = 2131755187;

		private string() {
		}
	}

	public static final class style {
		
		public static int NavigationBarBackScreen = 2131820790;
		
		private style() {
		}

	}

}
