/*
 * A locally stored row for one collected article: the article id plus the whole article kept as
 * JSON text, so it can be rebuilt without the server.
 */
package com.telmevia.music.bean;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

/*****
 * 本地收藏的百科
 *
 */
public class CollectNews implements Serializable {

	@Id
	private int id;

	private int newsid;// 文章id

	private String message;// News的json

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getNewsid() {
		return newsid;
	}

	public void setNewsid(int newsid) {
		this.newsid = newsid;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
