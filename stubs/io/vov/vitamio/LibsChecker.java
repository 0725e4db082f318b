// Stands in for Vitamio's io.vov.vitamio.LibsChecker: the player needs no native libraries here.
package io.vov.vitamio;

import android.app.Activity;

public final class LibsChecker {

	public static boolean checkVitamioLibs(Activity context) {
		// Always true here, while Vitamio's check returns false and opens its library setup screen
		// when the native libraries are not ready.
		return true;
	}
}
