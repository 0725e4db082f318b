// Stand-in for the wheel date picker's NumericWheelAdapter (not served by any registry): the numbers minValue..maxValue as wheel items.
package com.byl.datepicker.wheelview.adapter;

import android.content.Context;

public class NumericWheelAdapter {

	private final int minValue;
	private final int maxValue;
	private final String format;
	private String label = "";

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	/** 显示在每个数字后的文字 */
	public void setLabel(String label) {
		this.label = label;
	}

	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	/** 第 index 项：String.format(format, minValue + index) 加上 label */
	public String getItemText(int index) {
		// A null format throws here; the library's NumericWheelAdapter falls back to the plain
		// number.
		return String.format(format, minValue + index) + label;
	}
}
