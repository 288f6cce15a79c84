/*
 * Abstract login callback carrying a data type, which stays 0 when built with the no-argument
 * constructor.
 */
package com.teltario.ephoto.cloud;

public abstract class LoginListener
{
	private int dataType;
	
	public LoginListener()
	{
		
	}
	
	public LoginListener(int type)
	{
		this.dataType = type;
	}
	
	public int getType()
	{
		return this.dataType;
	}
	
	public abstract void onLogin();
}
