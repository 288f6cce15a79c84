/*
 * Abstract callback for awaited data, carrying an immutable solid flag.
 */
package com.teltario.ephoto.cloud;

public abstract class WaitDataCallback
{
	private final boolean mSolid;
	
	public WaitDataCallback(boolean solid)
	{
		mSolid = solid;
	}
	
	public boolean isSolid()
	{
		return mSolid;
	}
	
	public abstract void onDataGot();
}
