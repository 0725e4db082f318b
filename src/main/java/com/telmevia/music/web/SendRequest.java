/*
 * Builds the parameter maps for each server call and hands them, with a URL constant from Web and
 * a MyIAsynTask callback, to Utils.asynTask. Each wrapper passes a list of parameter names and a
 * list of values through toStringsArray, and appendBuilder pairs them by position into a String
 * map. Calls that take no parameters use the asynTask overload without a map. The wrappers share
 * no state and can be called in any order. Every method returns void, so any result has to reach
 * the caller through the MyIAsynTask passed in.
 */
package com.telmevia.music.web;

import android.content.Context;

import com.telmevia.music.utils.MyIAsynTask;
import com.telmevia.music.utils.Utils;
import com.zenriro.base.library.http.BaseSendRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * All members are static. toStringsArray is not declared here, so it comes from BaseSendRequest or
 * one of its supertypes.
 */
public class SendRequest extends BaseSendRequest
{
	/**
	 * Pairs names and values by index and turns each value into text with toString. For example,
	 * keys {"nowpage","pagesize"} with values {1, 20} give nowpage="1" and pagesize="20".
	 */
	public static Map<String, String> appendBuilder(String[] key, Object[] value)
	{
		Map<String, String> map = new HashMap<String, String>();
		// The loop runs over value.length, not key.length. If key is shorter, it throws
		// ArrayIndexOutOfBoundsException; if key is longer, the extra names are dropped without
		// any error. Empty arrays give an empty map.
		for (int i = 0; i < value.length; i++)
		{
			// A null value element throws NullPointerException here. If a name repeats, the later
			// value replaces the earlier one.
			map.put(key[i], value[i].toString());
		}
		// A new HashMap is made on each call and handed to the caller. Its iteration order does
		// not follow the order of the keys.
		return map;
	}
	
	/**
	 * 获取周数据
	 */
	public static void getMusicPacket(Context context, String week,
			MyIAsynTask myIAsynTask)
	{
		Map<String, String> map = SendRequest.appendBuilder(
				SendRequest.toStringsArray("week"),
				SendRequest.toStringsArray(week));
		Utils.asynTask(Web.getMusicPacket, map, myIAsynTask);
	}
	
	/**
	 * 根据周获取数据
	 */
	public static void getMusicByWeeks(Context context, String weekid,
			MyIAsynTask myIAsynTask)
	{
		// Sends the same "week" key as getMusicPacket, but to a different endpoint.
		Map<String, String> map = SendRequest.appendBuilder(
				SendRequest.toStringsArray("week"),
				SendRequest.toStringsArray(weekid));
		Utils.asynTask(Web.getMusicByWeeks, map, myIAsynTask);
	}

	/**
	 * 获取音乐按条件
	 */
	public static void getMusicByCondition(Context context, String type,
			String state, int nowpage, int pagesize, MyIAsynTask myIAsynTask)
	{
		// Names and values are matched only by position, so the two lists must stay the same
		// length and in the same order. The int paging values end up as their decimal text.
		Map<String, String> map = SendRequest.appendBuilder(
				SendRequest.toStringsArray("type", "state", "nowpage", "pagesize"),
				SendRequest.toStringsArray(type, state, nowpage, pagesize));
		Utils.asynTask(Web.getMusicByCondition, map, myIAsynTask);
	}
	
	/**
	 * 用户登录
	 */
	public static void login(Context context, String userlogin, String password,
			MyIAsynTask myIAsynTask)
	{
		Map<String, String> map = SendRequest.appendBuilder(
				SendRequest.toStringsArray("userlogin", "password"),
				SendRequest.toStringsArray(userlogin, password));
		Utils.asynTask(Web.login, map, myIAsynTask);
	}
	
	/**
	 * 用户注册
	 */
	public static void register(Context context, String message,
			MyIAsynTask myIAsynTask)
	{
		Map<String, String> map = SendRequest.appendBuilder(
				SendRequest.toStringsArray("message"),
				SendRequest.toStringsArray(message));
		Utils.asynTask(Web.register, map, myIAsynTask);
	}
	
	/**
	 * 检查手机号
	 */
	public static void checkPhone(Context context, String phone,
			MyIAsynTask myIAsynTask)
	{
		Map<String, String> map = SendRequest.appendBuilder(
				SendRequest.toStringsArray("phone"),
				SendRequest.toStringsArray(phone));
		Utils.asynTask(Web.checkPhone, map, myIAsynTask);
	}
	
	/**
	 *修改密码
	 */
	public static void modifyPasswd(Context context, String phone, String passwd, 
			MyIAsynTask myIAsynTask)
	{
		// The new password goes under "password", and the request targets the finUserPassword
		// endpoint.
		Map<String, String> map = SendRequest.appendBuilder(
				SendRequest.toStringsArray("phone", "password"),
				SendRequest.toStringsArray(phone, passwd));
		Utils.asynTask(Web.finUserPassword, map, myIAsynTask);
	}
	/**
	 * 修改用户信息
	 */
	public static void updateUser(Context context, String message,int id,
			MyIAsynTask myIAsynTask)
	{
		// The int id is sent under the name "userid".
		Map<String, String> map = SendRequest.appendBuilder(
				SendRequest.toStringsArray("message", "userid"),
				SendRequest.toStringsArray(message,id));
		Utils.asynTask(Web.updateUser, map, myIAsynTask);
	}
	/**
	 * 获取所有wiki
	 */
	public static void getAllWiKi(Context context, int nowpage, int pagesize,
			MyIAsynTask myIAsynTask)
	{
		Map<String, String> map = SendRequest.appendBuilder(
				SendRequest.toStringsArray("nowpage", "pagesize"),
				SendRequest.toStringsArray(nowpage, pagesize));
		Utils.asynTask(Web.getAllWiKi, map, myIAsynTask);
	}
	
	/**
	 * 根据 type 获取所有wiki
	 */
	public static void getAllWiKi(Context context, int nowpage, int pagesize, String type,
			MyIAsynTask myIAsynTask)
	{
		// This overload sends type under "ncid" and targets getAllWiKiById, not getAllWiKi.
		Map<String, String> map = SendRequest.appendBuilder(
				SendRequest.toStringsArray("nowpage", "pagesize","ncid"),
				SendRequest.toStringsArray(nowpage, pagesize, type));
		Utils.asynTask(Web.getAllWiKiById, map, myIAsynTask);
	}
	
	
	/**
	 * 获取所有周
	 */
	public static void getAllWeeks(Context context,
			MyIAsynTask myIAsynTask)
	{
		// There are no parameters, so the asynTask overload without a map is used.
		Utils.asynTask(Web.getAllWeeks, myIAsynTask);
	}
	
	
	/**
	 * 获取根据地址获取用户
	 */
	public static void getuserByLocation(Context context,String lng, String lat, double dis, String city,
			MyIAsynTask myIAsynTask)
	{
		Map<String, String> map = SendRequest.appendBuilder(
				SendRequest.toStringsArray("lng","lat","dis", "city"),
				SendRequest.toStringsArray(lng,lat,dis, city));
		Utils.asynTask(Web.getuserByLocation, map, myIAsynTask);
	}
	
	/**
	 * 发布宝贝
	 */
	public static void addBabeGroup(Context context, String message, String images,
			MyIAsynTask myIAsynTask)
	{
		Map<String, String> map = SendRequest.appendBuilder(
				SendRequest.toStringsArray("message", "images"),
				SendRequest.toStringsArray(message, images));
		Utils.asynTask(Web.addBabeGroup, map, myIAsynTask);
	}
	
	/**
	 * 上传图片
	 */
	public static void addPicture(Context context, String fileName, String pic,
			MyIAsynTask myIAsynTask)
	{
		// The value list is in reverse order to the method parameters. pic goes under "file" and
		// fileName under "fileName". The request targets the image server path from Web.imageIp,
		// not the webUrl base.
		Map<String, String> map = SendRequest.appendBuilder(
				SendRequest.toStringsArray("file" , "fileName"),
				SendRequest.toStringsArray(pic, fileName));
		Utils.asynTask(Web.imageIp, map, myIAsynTask);
	}
	
	/**
	 * 添加好友
	 */
	public static void addFriend(Context context, int fromid,int toid,String name,
			MyIAsynTask myIAsynTask)
	{
		Map<String, String> map = SendRequest.appendBuilder(
				SendRequest.toStringsArray("fromid","toid", "name"),
				SendRequest.toStringsArray(fromid,toid, name));
		Utils.asynTask(Web.addFriend, map, myIAsynTask);
	}
	
	/**
	 * Sends the paging values, state and userid to the getFriendsByState endpoint. No parameter is
	 * changed before it is sent.
	 */
	public static void getFriendsByState(Context context,int nowpage, int pagesize, String state, int userid,
			MyIAsynTask myIAsynTask)
	{
		Map<String, String> map = SendRequest.appendBuilder(
				SendRequest.toStringsArray("nowpage","pagesize", "state", "userid"),
				SendRequest.toStringsArray(nowpage,pagesize, state, userid));
		Utils.asynTask(Web.getFriendsByState, map, myIAsynTask);
	}
	
	/**
	 * 获取宝贝录表
	 */
	public static void getAllBabeGroupList(Context context,int nowpage, int pagesize, String ids,
			MyIAsynTask myIAsynTask)
	{
		Map<String, String> map = SendRequest.appendBuilder(
				SendRequest.toStringsArray("nowpage","pagesize", "ids"),
				SendRequest.toStringsArray(nowpage,pagesize, ids));
		Utils.asynTask(Web.getAllBabeGroupList, map, myIAsynTask);
	}
	
	
	/***
	 * 获取用户的所有资料
	 */
	public static void getUserRecords(Context context, int userid, int state, int nowpage, int pagesize,
			MyIAsynTask myIAsynTask)
	{
		// The names put the paging values before userid and state, which is the reverse of the
		// method signature. The value list follows the names, so any reordering must change both
		// lists together.
		Map<String, String> map = SendRequest.appendBuilder(
				SendRequest.toStringsArray("nowpage","pagesize", "userid", "state"),
				SendRequest.toStringsArray(nowpage,pagesize, userid,state));
		Utils.asynTask(Web.getUserRecords, map, myIAsynTask);
	}
	
	

	/**
	 * The weeks argument is sent under "name", the same key that getWeeksMusic uses for its
	 * condition.
	 */
	public static void getWeeksById(Context context,String weeks, 
			MyIAsynTask myIAsynTask)
	{
		Map<String, String> map = SendRequest.appendBuilder(
				SendRequest.toStringsArray("name"),
				SendRequest.toStringsArray(weeks));
		Utils.asynTask(Web.getWeeksById, map, myIAsynTask);
	}
	
	/**
	 * 查询周包
	 */
	public static void getWeeksMusic(Context context, String condition, 
			MyIAsynTask myIAsynTask)
	{
		Map<String, String> map = SendRequest.appendBuilder(
				SendRequest.toStringsArray("name"),
				SendRequest.toStringsArray(condition));
		Utils.asynTask(Web.getWeeksMusic, map, myIAsynTask);
	}
	
	/**
	 * Sends message and image under the same names, to addMatingCheck.
	 */
	public static void addMatingCheck(Context context, String message, String image, 
			MyIAsynTask myIAsynTask)
	{
		Map<String, String> map = SendRequest.appendBuilder(
				SendRequest.toStringsArray("message","image"),
				SendRequest.toStringsArray(message,image));
		Utils.asynTask(Web.addMatingCheck, map, myIAsynTask);
	}
	
	
	/**
	 * The name argument is sent under "keyword".
	 */
	public static void getuserByKey(Context context, int nowpage, int pagesize, String name, MyIAsynTask myIAsynTask)
	{
		Map<String, String> map = SendRequest.appendBuilder(
				SendRequest.toStringsArray("nowpage","pagesize","keyword"),
				SendRequest.toStringsArray(nowpage,pagesize,name));
		Utils.asynTask(Web.getuserByKey, map, myIAsynTask);
	}
	
	/**
	 * 试听获取铃声信息
	 */
	public static void addListenInto(Context context, String message,
			MyIAsynTask myIAsynTask)
	{
		Map<String, String> map = SendRequest.appendBuilder(
				SendRequest.toStringsArray("message"),
				SendRequest.toStringsArray(message));
		Utils.asynTask(Web.addListenInto, map, myIAsynTask);
	}
	
	/**
	 * 支付回调
	 */
	public static void payCallback(int musicId, String gold, int userid,
			MyIAsynTask myIAsynTask)
	{
		// Takes no Context. musicId is sent as "music_packet_id" and gold as "amount".
		Map<String, String> map = SendRequest.appendBuilder(
				SendRequest.toStringsArray("music_packet_id", "amount", "userid"),
				SendRequest.toStringsArray(musicId, gold, userid));
		Utils.asynTask(Web.payCallback, map, myIAsynTask);
	}
	
	/**
	 * 获取聊天组信息
	 */
	public static void getAllChatGroup(MyIAsynTask myIAsynTask)
	{
		// Like getNewVersions and getAllNewsCategory, this sends no parameter map.
		Utils.asynTask(Web.getAllChatGroup, myIAsynTask);
	}
	
	/**
	 * 添加聊天组
	 */
	public static void addChatGroup(int chatid, String users, int count,
			MyIAsynTask myIAsynTask)
	{
		// count comes before users in the lists, and the users string is sent under "userid".
		Map<String, String> map = SendRequest.appendBuilder(
				SendRequest.toStringsArray("chatid", "count", "userid"),
				SendRequest.toStringsArray(chatid, count, users));
		Utils.asynTask(Web.addChatGroup, map, myIAsynTask);
	}
	
	/**
	 * 获取数据
	 */
	public static void checkFriend(int userid, int friendid,
			MyIAsynTask myIAsynTask)
	{
		// friendid is listed before userid, the reverse of the parameter order.
		Map<String, String> map = SendRequest.appendBuilder(
				SendRequest.toStringsArray("friendid","userid"),
				SendRequest.toStringsArray(friendid,userid));
		Utils.asynTask(Web.checkFriend, map, myIAsynTask);
	}
	
	/**
	 * 意见反馈
	 */
	public static void addFeedBack(String message, 
			MyIAsynTask myIAsynTask)
	{
		Map<String, String> map = SendRequest.appendBuilder(
				SendRequest.toStringsArray("message"),
				SendRequest.toStringsArray(message));
		Utils.asynTask(Web.addFeedBack, map, myIAsynTask);
	}
	

	/**
	 * 根据用户id和状态获取用户
	 */
	public static void getUserByUserIdAndState(Context context, String user,
			MyIAsynTask myIAsynTask)
	{
		Map<String, String> map = SendRequest.appendBuilder(
				SendRequest.toStringsArray("user"),
				SendRequest.toStringsArray(user));
		Utils.asynTask(Web.getUserByUserIdAndState, map, myIAsynTask);
	}
	
	/**
	 * 获取聊天数据
	 */
	public static void getChatGroupById(int groupid, 
			MyIAsynTask myIAsynTask)
	{
		// The int groupid is sent under "chatid".
		Map<String, String> map = SendRequest.appendBuilder(
				SendRequest.toStringsArray("chatid"),
				SendRequest.toStringsArray(groupid));
		Utils.asynTask(Web.getChatGroupById, map, myIAsynTask);
	}
	
	/*
	 * 获取新版本
	 */
	public static void getNewVersions(Context context, 
			MyIAsynTask myIAsynTask)
	{
		Utils.asynTask(Web.getNewVersions, myIAsynTask);
	}
	
	/**
	 * 获取新闻类别
	 */
	public static void getAllNewsCategory(MyIAsynTask myIAsynTask)
	{
		Utils.asynTask(Web.getAllNewsCategory, myIAsynTask);
	}
	/**
	 * 添加评论
	 */
	public static void addComment(String comment, 
			MyIAsynTask myIAsynTask)
	{
		Map<String, String> map = SendRequest.appendBuilder(
				SendRequest.toStringsArray("comment"),
				SendRequest.toStringsArray(comment));
		Utils.asynTask(Web.addComment, map, myIAsynTask);
	}
	/**
	 * 添加或取消收藏
	 */
	public static void addOrCancelCollect(String message,
			MyIAsynTask myIAsynTask)
	{
		Map<String, String> map = SendRequest.appendBuilder(
				SendRequest.toStringsArray("message"),
				SendRequest.toStringsArray(message));
		Utils.asynTask(Web.addOrCancelCollect, map, myIAsynTask);
	}
	
	/**
	 * 获取微聊对应的群
	 */
	public static void getUserChatGroupsById(int userid,
			MyIAsynTask myIAsynTask)
	{
		Map<String, String> map = SendRequest.appendBuilder(
				SendRequest.toStringsArray("userid"),
				SendRequest.toStringsArray(userid));
		Utils.asynTask(Web.getUserChatGroupsById, map, myIAsynTask);
	}
	
	/**
	 * 分享
	 */
	public static void shareBbq(int newsid,
			MyIAsynTask myIAsynTask)
	{
		// newsid is sent as "id" to Web.shareBbq, which points at the news shareWiki endpoint.
		Map<String, String> map = SendRequest.appendBuilder(
				SendRequest.toStringsArray("id"),
				SendRequest.toStringsArray(newsid));
		Utils.asynTask(Web.shareBbq, map, myIAsynTask);
	}
	
	/**
	 * 获取验证码
	 */
	public static void registerSms(Context context, String code, String phone, int type,
			MyIAsynTask myIAsynTask)
	{
		// The int type is sent as text next to code and phone.
		Map<String, String> map = SendRequest.appendBuilder(
				SendRequest.toStringsArray("code","phone","type"),
				SendRequest.toStringsArray(code, phone,type));
		Utils.asynTask(Web.registerSms, map, myIAsynTask);
	}
	
	
	/**
	 * 搜索wiki
	 */
	public static void searchWiKi(String key, int pagesize, int nowpage,
			MyIAsynTask myIAsynTask)
	{
		// The parameters arrive as key, pagesize, nowpage, but the map lists nowpage first. Both
		// paging values are int, so the compiler does not catch a swap at a call site.
		Map<String, String> map = SendRequest.appendBuilder(
				SendRequest.toStringsArray("nowpage","pagesize", "key"),
				SendRequest.toStringsArray(nowpage, pagesize, key));
		Utils.asynTask(Web.searchWiKi, map, myIAsynTask);
	}
	/**
	 * 获取通知推送消息
	 */
	public static void getUserInforms(String userid, long time,
			MyIAsynTask myIAsynTask)
	{
		// The long time value is sent as its decimal text.
		Map<String, String> map = SendRequest.appendBuilder(
				SendRequest.toStringsArray("userid", "time"),
				SendRequest.toStringsArray( userid, time));
		Utils.asynTask(Web.getUserInforms, map, myIAsynTask);
	}
	
	/**
	 * 处理请求
	 */
	public static void handleFriend(String friendid, String isright,
			MyIAsynTask myIAsynTask)
	{
		// isright is sent under "state".
		Map<String, String> map = SendRequest.appendBuilder(
				SendRequest.toStringsArray("friendid","state"),
				SendRequest.toStringsArray( friendid, isright));
		Utils.asynTask(Web.handleFriend, map, myIAsynTask);
	}
	
	/**
	 * 添加新闻群
	 */
	public static void addNewsGroup(String userid, String name, String userphone,
			MyIAsynTask myIAsynTask)
	{
		// userphone is placed before name in both lists, which differs from the parameter order.
		Map<String, String> map = SendRequest.appendBuilder(
				SendRequest.toStringsArray("userid", "userphone", "name"),
				SendRequest.toStringsArray(userid, userphone, name));
		Utils.asynTask(Web.addNewsGroup, map, myIAsynTask);
	}
}
