package com.telvenor.service.demo;

public final class R {
	public static final class string {
		public static final int ssdk_alipay = 2131099806;
		public static final int ssdk_alipay_client_inavailable = 2131099758;
		public static final int ssdk_baidutieba = 2131099803;
		public static final int ssdk_baidutieba_client_inavailable = 2131099756;
		public static final int ssdk_bluetooth = 2131099793;
		public static final int ssdk_douban = 2131099774;
		public static final int ssdk_dropbox = 2131099784;
		public static final int ssdk_email = 2131099769;
		public static final int ssdk_evernote = 2131099776;
		public static final int ssdk_facebook = 2131099765;
		public static final int ssdk_facebookmessenger = 2131099802;
		public static final int ssdk_flickr = 2131099782;
		public static final int ssdk_foursquare = 2131099779;
		public static final int ssdk_google_plus_client_inavailable = 2131099747;
		public static final int ssdk_googleplus = 2131099778;
		public static final int ssdk_instagram = 2131099786;
		public static final int ssdk_instagram_client_inavailable = 2131099750;
		public static final int ssdk_instapager_email_or_password_incorrect = 2131099801;
		public static final int ssdk_instapager_login_html = 2131099742;
		public static final int ssdk_instapaper = 2131099796;
		public static final int ssdk_instapaper_email = 2131099797;
		public static final int ssdk_instapaper_login = 2131099799;
		public static final int ssdk_instapaper_logining = 2131099800;
		public static final int ssdk_instapaper_pwd = 2131099798;
		public static final int ssdk_kaixin = 2131099768;
		public static final int ssdk_kakaostory = 2131099791;
		public static final int ssdk_kakaostory_client_inavailable = 2131099754;
		public static final int ssdk_kakaotalk = 2131099790;
		public static final int ssdk_kakaotalk_client_inavailable = 2131099753;
		public static final int ssdk_laiwang = 2131099804;
		public static final int ssdk_laiwang_client_inavailable = 2131099757;
		public static final int ssdk_laiwangmoments = 2131099805;
		public static final int ssdk_line = 2131099792;
		public static final int ssdk_line_client_inavailable = 2131099752;
		public static final int ssdk_linkedin = 2131099777;
		public static final int ssdk_mingdao = 2131099789;
		public static final int ssdk_mingdao_share_content = 2131099810;
		public static final int ssdk_neteasemicroblog = 2131099773;
		public static final int ssdk_pinterest = 2131099781;
		public static final int ssdk_pinterest_client_inavailable = 2131099749;
		public static final int ssdk_pocket = 2131099795;
		public static final int ssdk_qq = 2131099780;
		public static final int ssdk_qq_client_inavailable = 2131099748;
		public static final int ssdk_qzone = 2131099761;
		public static final int ssdk_renren = 2131099767;
		public static final int ssdk_share_to_baidutieba = 2131099807;
		public static final int ssdk_share_to_mingdao = 2131099811;
		public static final int ssdk_share_to_qq = 2131099809;
		public static final int ssdk_share_to_qzone = 2131099808;
		public static final int ssdk_share_to_qzone_default = 2131099812;
		public static final int ssdk_shortmessage = 2131099770;
		public static final int ssdk_sinaweibo = 2131099759;
		public static final int ssdk_sohumicroblog = 2131099771;
		public static final int ssdk_sohusuishenkan = 2131099772;
		public static final int ssdk_tencentweibo = 2131099760;
		public static final int ssdk_tumblr = 2131099783;
		public static final int ssdk_twitter = 2131099766;
		public static final int ssdk_use_login_button = 2131099813;
		public static final int ssdk_vkontakte = 2131099785;
		public static final int ssdk_website = 2131099744;
		public static final int ssdk_wechat = 2131099762;
		public static final int ssdk_wechat_client_inavailable = 2131099746;
		public static final int ssdk_wechatfavorite = 2131099764;
		public static final int ssdk_wechatmoments = 2131099763;
		public static final int ssdk_weibo_oauth_regiseter = 2131099743;
		public static final int ssdk_weibo_upload_content = 2131099745;
		public static final int ssdk_whatsapp = 2131099794;
		public static final int ssdk_whatsapp_client_inavailable = 2131099755;
		public static final int ssdk_yixin = 2131099787;
		public static final int ssdk_yixin_client_inavailable = 2131099751;
		public static final int ssdk_yixinmoments = 2131099788;
		public static final int ssdk_youdao = 2131099775;
	}
	
	public static final class drawable {
		public static final int ssdk_auth_title_back = 2130837524;
		public static final int ssdk_back_arr = 2130837525;
		public static final int ssdk_logo = 2130837526;
		public static final int ssdk_title_div = 2130837527;
	}
}
