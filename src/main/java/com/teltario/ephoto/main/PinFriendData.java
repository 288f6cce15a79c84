/*
 * Holds a friend's numeric id and display name as a mutable pair, filled either through the
 * two-argument constructor or through the setters.
 */
package com.teltario.ephoto.main;

public class PinFriendData {
	private long mFriendId;
	private String mFriendName;

	public PinFriendData() {}

	public PinFriendData(long id , String name ) {
		this.mFriendId = id;
		this.mFriendName = name;
	}
	
	public void setFriendId(long id) {
		this.mFriendId = id;
	}
	
	public void setFriendName(String name) {
		this.mFriendName = name;
	}
		
	public long getFriendId() {
		return this.mFriendId;
	}
		
	public String getFriendName(){
		return this.mFriendName;
	}
}
