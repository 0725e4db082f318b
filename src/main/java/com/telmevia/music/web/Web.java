/*
 * Holds the server endpoint URLs as string constants, all built on one base address taken from the
 * web.ip system property. Most paths go through the CelebrityServer prefix and its user, news,
 * music and comment sub-paths. Image paths go through ImagesServer instead. SendRequest passes
 * these constants to Utils.asynTask, and the share fields end in "id=" so that a caller can append
 * an id.
 */
package com.telmevia.music.web;

public class Web
{
	/** 服务器地址, 由系统属性 web.ip 设置 */
	private static final String ipUrl = System.getProperty("web.ip", "http://203.0.113.10");
	/**
	 * ipUrl is read only once, when the class is initialized. Setting web.ip after Web is first
	 * used has no effect. ipUrl must stay declared above the fields that use it, because a forward
	 * reference to it by simple name in a static initializer does not compile. If web.ip is set to
	 * X, login becomes X/CelebrityServer/user/login.
	 */
	public static final String webUrl = ipUrl + "/CelebrityServer/";
	public static final String userUrl = webUrl + "user/";
	public static final String newsUrl = webUrl + "news/";
	public static final String commentUrl = webUrl + "comment/";
	public static final String musicUrl = webUrl + "music/";
	/**
	 * The modifyPasswd wrapper posts to this user-path endpoint.
	 */
	public static final String finUserPassword = userUrl + "finUserPassword";
	
	/**
	 * 图片路径
	 */
	public static final String imageUrl = ipUrl + "/CelebrityServer/";
	/**
	 * imageIp and addPicture hold the same string. addPicture in SendRequest uses imageIp.
	 */
	public static final String imageIp = ipUrl + "/ImagesServer/app/addImages";
	public static final String addPicture = ipUrl + "/ImagesServer/app/addImages";
	
	public static final String imageAppUrl = ipUrl + "/ImagesServer/";
	/**
	 * Both share URLs end with "?id=", so a caller appends the item id directly to form a full
	 * link.
	 */
	public static final String share_bbq_url = ipUrl 
			+ "/CelebrityServer//share/share_bbq.html?id=";
	public static final String share_bbq_wiki = ipUrl 
			+ "/CelebrityServer//share/share_wiki.html?id=";
	/**
	 * 获取音乐周包
	 */
	public static final String getMusicPacket = musicUrl + "getMusicPacket";
	
	/**
	 * 获取音乐按照周
	 */
	public static final String getMusicByWeeks = musicUrl + "getMusicByWeeks";
	
	/**
	 * 按照条件获取音乐
	 */
	public static final String getMusicByCondition = musicUrl + "getMusicByCondition";
	
	
	/**
	 * 登录
	 */
	public static final String login = webUrl + "user/login";
	
	/**
	 * 获取验证码
	 */
	public static final String registerSms = webUrl + "user/sendSms";
	/**
	 * Built from newsUrl, so it resolves to CelebrityServer/news/searchWiKi.
	 */
	public static final String searchWiKi = newsUrl + "searchWiKi";
	
	/**
	 * 注册
	 */
	public static final String register = webUrl + "user/register";
	
	/**
	 * 检查用户通知
	 */
	public static final String getUserInforms = webUrl + "user/getUserInforms";
	/**
	 * 检查手机号
	 */
	public static final String checkPhone = webUrl + "user/checkPhone";
	
	/**
	 * 修改用户信息
	 */
	public static final String updateUser = webUrl + "user/updateUser";
	/**
	 * 查询所有wiki
	 */
	public static final String getAllWiKi = webUrl + "news/getAllWiKi";
	
	/**
	 * 查询所有wiki
	 */
	public static final String getAllWiKiById = webUrl + "news/getAllWiKiById";
	
	/**
	 * 查询所有周
	 */
	public static final String getAllWeeks = webUrl + "news/getAllWeeks";
	/**
	 * 根据地址查询用户
	 */
	public static final String getuserByLocation = webUrl + "user/getuserByLocation";
	
	/**
	 * 添加bbq
	 */
	public static final String addBabeGroup = webUrl + "news/addBabeGroup";
	
	/**
	 * 添加好友
	 */
	public static final String addFriend = webUrl + "user/addFriend";
	
	/**
	 * 根据好友状态获取好友列表
	 */
	public static final String getFriendsByState = webUrl + "user/getFriendsByState";
	
	/**
	 * 获取宝贝录表
	 */
	public static final String getAllBabeGroupList = webUrl + "news/getAllBabeGroupList";
	
	
	/**
	 * 获取用户试听下载表
	 */
	public static final String getUserRecords = webUrl + "user/getUserRecords";
	
	/**
	 * 根据音乐id获取vip记录
	 */
	public static final String getVipRecordsByMusicId = webUrl + "user/getVipRecordsByMusicId";
	
	/**
	 * 更新用户记录
	 */
	public static final String updateUserRecord = webUrl + "user/updateUserRecord";
	
	
	/**
	 * 根据音乐号查询周
	 */
	public static final String getWeeksById = newsUrl  + "getWeeksById";
	
	/**
	 * Lives under the music path, while getWeeksById lives under news.
	 */
	public static final String getWeeksMusic = musicUrl  + "getWeeksMusic";
	
	public static final String addMatingCheck = webUrl + "user/addMatingCheck";
	
	public static final String getuserByKey = webUrl + "user/getuserByKey";
	
	public static final String addListenInto = webUrl + "user/addListenInto";
	
	public static final String payCallback = webUrl + "user/payCallback";
	
	public static final String getAllChatGroup = webUrl + "user/getAllChatGroup";
	
	public static final String addChatGroup = webUrl + "user/addChatGroup";
	
	public static final String checkFriend = webUrl + "user/checkFriend";
	
	public static final String addFeedBack = webUrl + "user/addFeedBack";
	
	public static final String getUserByUserIdAndState = webUrl + "user/getUserByUserIdAndState";

	public static final String getChatGroupById = webUrl + "user/getChatGroupById";
	
	public static final String getNewVersions = webUrl + "user/getNewVersions";
	
	public static final String getAllNewsCategory = webUrl + "news/getAllNewsCategory";
	
	public static final String addComment = commentUrl + "addComment";
	
	public static final String addOrCancelCollect = commentUrl + "addOrCancelCollect";
	
	public static final String getUserChatGroupsById = webUrl + "user/getUserChatGroupsById";
	
	/**
	 * The field is named shareBbq, but it points at the news shareWiki endpoint.
	 */
	public static final String shareBbq = newsUrl + "shareWiki";
	
	public static final String addNewsGroup = webUrl + "user/addNewsGroup";
	
	public static final String handleFriend = webUrl + "user/handleFriend";
}
