package com.telmevia.music.utils;

import com.telmevia.music.bean.FriendsBean;

import java.util.Comparator;

/**
 * 姓名拼音排序类
 */
public class PinyinComparator implements Comparator<FriendsBean> {

	/**
	 * Pinyin "@" sorts before every other entry and "#" after every other entry; the rest use
	 * plain String order, and equal pinyin compare as 0. getPinyin() must not return null.
	 */
	public int compare(FriendsBean o1, FriendsBean o2) {
		if (o1.getPinyin().equals(o2.getPinyin())) {
			return 0;
		} else if (o1.getPinyin().equals("@") || o2.getPinyin().equals("#")) {
			return -1;
		} else if (o1.getPinyin().equals("#") || o2.getPinyin().equals("@")) {
			return 1;
		} else {
			return o1.getPinyin().compareTo(o2.getPinyin());
		}
	}
}
