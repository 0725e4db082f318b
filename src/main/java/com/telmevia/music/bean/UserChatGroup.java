/*
 * Declares an empty class with no fields, no methods and no Serializable marker.
 */
package com.telmevia.music.bean;

public class UserChatGroup {
}
