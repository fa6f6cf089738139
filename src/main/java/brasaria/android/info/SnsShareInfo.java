/*
 * Constants for sharing: ThirdPartyTag numbers the share targets 0 to 3 in declaration order, and
 * Params gives the string keys for title, content, local image path and network image URL.
 */
package brasaria.android.info;

public class SnsShareInfo {
	//消息分享的类型
	public static interface ThirdPartyTag{
		//Facebook 分享
		public static final int FACEBOOK = 0;
		//微博分享
		public static final int SINA     = FACEBOOK + 1;
		//微信分享
		public static final int WEIXIN   = SINA + 1;
		//短信分享
		public static final int SMS      = WEIXIN + 1;
	} 
	
	public static interface Params{
		//传递的消息标题
		public static final String MESSAGE_TITLE   = "message_title";
		//传递的消息内容
		public static final String MESSAGE_CONTENT = "message_content";
		//传递的手机本地图片
		public static final String LOCAL_IMG_PATH  = "local_img_path";
		//传递网络图片的url
		public static final String NET_URL         = "net_url";
		
	}
	

}
