/*
 * Class whose only constructor accepts a SecureSdDisk2 and does nothing with it.
 */
package com.midavan.sfs2;

public class DeviceCommand 
{
	protected DeviceCommand(SecureSdDisk2 disk)
	{
	}
	
};
