/*
 * Holds no members.
 */
package com.telmevia.music.utils;

public class PayUtils {

}
