/*
 * Unchecked exception whose message, also returned by getUserInfo, is meant for the player.
 */
package com.miravan.mine.mineshare;

public class MineShareException extends RuntimeException {
	private final String userInfo;
	
	public String getUserInfo() {return userInfo;}
	public MineShareException(String userInfo) {
		super(userInfo);
		this.userInfo = userInfo;
	}
	
}
