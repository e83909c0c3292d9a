/*
 * Holds the log switch and tag prefix shared by the activities' logging calls.
 */
package com.sydero.game;

public class GameLog {
	public static final boolean isPrint = true;
	public static final String LOG="DOTA_KING";
}
