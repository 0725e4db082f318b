// Stand-in for the wheel date picker's OnWheelScrollListener (not served by any registry): told when a WheelView drag starts and ends.
package com.byl.datepicker.wheelview;

public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
