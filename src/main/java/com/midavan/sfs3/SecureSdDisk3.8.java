package com.midavan.sfs3;

import android.util.Log;
import com.ecom.xhsd3.HsdException;
import com.ecom.xhsd3.HsdSecureAccess;
import com.ecom.xhsd3.crypto.CryptoException;
import com.ecom.xhsd3.crypto.ISecureString;
import com.ecom.xhsd3.crypto.SecureString;
import com.midavan.XC2fat32.DiskInfo;
import com.midavan.XC2fat32.FatDevice;
import com.midavan.XC2fat32.FatDirEntry;
import com.midavan.XC2fat32.FatDirectory;
import com.midavan.common.MyUtility;
import com.midavan.common.StateMachine;
import com.midavan.sfs3.test.ISfsTest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Secure card access layered on HsdSecureAccess. It gates crypto and transaction calls by session
 * state and authorization, and sets up the FAT view of a selected partition.
 */
public class SecureSdDisk3 extends HsdSecureAccess implements ISfsTest {

	public int m_MaxDirOffset;
	public DiskInfo mdiskInfo;	
	public int m_MaxTransferClusters;
	public int m_MaxFWBufferSize;
	public int m_clustersize;
	public int m_MaxTransferBufferSize;
	public int m_FatEntryPerCluster;
	public int m_current_partition;
	public int m_current_role;
	public FirmwareCommand m_fwcmd;
	protected SecureAccess m_secureAccess;
	public int m_session_id;
	protected byte[] m_pbResponseBuffer;
	StateMachine m_secureState;
	public ArrayList<PartitionItem> m_PartitionTb;
	int[] m_pclusters;
	
	private String TAG;
	

	@Override
	public int encryptStream(long sessionId,String keyIndex, InputStream src, OutputStream dst) throws CryptoException{
			
		byte[] mExpectedAuthState = {4};		
		// Allowed only in state 4. The checks run in a fixed order: state, connect timeout,
		// session timeout, session id, selected partition, authorization and key existence. The
		// first failure decides the error code.
		if( m_secureState.neitherOfStates( mExpectedAuthState, (byte)mExpectedAuthState.length ) )
		{
			throw new CryptoException(1003,"encryptStream F051 operation state invalid");				
		}
		try{		
			isConnectTimeout();
		}
		catch (HsdException hsdex) 
		{
			throw new CryptoException(1012,"encryptStream F051 ConnectTimeout");
		}	
		try{		
			isSessionTimeout();
		}
		catch (HsdException hsdex) 
		{
			throw new CryptoException(1013,"encryptStream F051 SessionTimeout");
		}	
		
		// A mismatched session id reports 1013, the same code as a session timeout.
		if ( m_session_id != sessionId )
		{					
			throw new CryptoException(1013,"encryptStream F051 sessionId error");
		}	
		
		// Partition 0 means none has been selected.
		if ( m_current_partition == 0 )
		{											
			throw new CryptoException(10001,"encryptStream F051 not select partition");
		}					
		
		String Func_id = "F051";	
		try 
		{
			if ( Authenticate_AuthorizationTable(Func_id, keyIndex, m_current_role) == false )
			{
				ChangeStateToendSession();
				if(m_secureState.transitState(2) == false)
				{					
					throw new CryptoException(-8,"encryptStream F051 f0 transitState fail");
				}			

				throw new CryptoException(1014,"encryptStream F051 Authenticate AuthorizationTable permission denied");
			}
		} 
		catch (HsdException hsdex) 
		{
			throw new CryptoException(1014,"encryptStream F051 Authenticate_AuthorizationTable fail" + hsdex.toString());
		}	
		
		boolean exists;
		try 
		{
			exists = m_fwcmd.QueryKeyStoreEntry( m_current_partition,keyIndex );
		} 
		catch (HsdException hsdex) 
		{
			throw new CryptoException(-8,"encryptStream F051 QueryKeyStoreEntry fail" + hsdex.toString());
		}
		if ( exists == false )
		{
			throw new CryptoException(4003,"encryptStream F051 KeyId: " +keyIndex + " does not exist");		
		}
		
		int out = 0;
		try 
		{
			out = m_secureAccess.encryptStream( keyIndex,src,dst );
		} 
		catch (Exception ex){
			throw new CryptoException(1001,"encryptStream F051 f5 ex= " + ex.toString());
		}
		// Session info is refreshed only after a successful stream operation. Any failure above
		// leaves it untouched.
		updateSessionInfo();
		
		return out;	
	}	
	
	@Override
	public int decryptStream(long sessionId,String keyIndex, InputStream src, OutputStream dst) throws CryptoException{

		byte[] mExpectedAuthState = {4};		
		if( m_secureState.neitherOfStates( mExpectedAuthState, (byte)mExpectedAuthState.length ) )
		{
			throw new CryptoException(1003,"decryptStream F052 operation state invalid");				
		}
		try{		
			isConnectTimeout();
		}
		catch (HsdException hsdex) 
		{
			throw new CryptoException(1012,"decryptStream F052 ConnectTimeout");
		}	
		try{		
			isSessionTimeout();
		}
		catch (HsdException hsdex) 
		{
			throw new CryptoException(1013,"decryptStream F052 SessionTimeout");
		}	
		
		if ( m_session_id != sessionId )
		{					
			throw new CryptoException(1013,"decryptStream F052 sessionId error");
		}	
		
		if ( m_current_partition == 0 )
		{					
			throw new CryptoException(10001,"decryptStream F052 not select partition");
		}					
		
		String Func_id = "F052";	
		try 
		{
			if ( Authenticate_AuthorizationTable(Func_id, keyIndex, m_current_role) == false )
			{
				// On an authorization denial, the session is ended and the state moves to 2 before
				// the denial is reported. If that transition fails, code -8 is thrown instead of
				// 1014.
				ChangeStateToendSession();
				if(m_secureState.transitState(2) == false)
				{					
					throw new CryptoException(-8,"decryptStream F052 f0 transitState fail");
				}			
	
				throw new CryptoException(1014,"decryptStream F052 Authenticate AuthorizationTable permission denied");
			}
		} 
		catch (HsdException hsdex) 
		{
			throw new CryptoException(1014,"decryptStream F052 Authenticate_AuthorizationTable fail" + hsdex.toString());
		}	

		boolean exists;
		try 
		{
			exists = m_fwcmd.QueryKeyStoreEntry( m_current_partition,keyIndex );
		} 
		catch (HsdException hsdex) 
		{
			throw new CryptoException(-8,"decryptStream F052 QueryKeyStoreEntry fail" + hsdex.toString());
		}
		if ( exists == false )
		{
			throw new CryptoException(4003,"decryptStream F052 KeyId: " +keyIndex + " does not exist");		
		}
		
		int out = 0;
		try 
		{
			out = m_secureAccess.decryptStream( keyIndex,src,dst );
		} 
		catch (Exception ex){
			throw new CryptoException(1001,"decryptStream F052 f5 ex= " + ex.toString());
		}
		updateSessionInfo();
		
		return out;			
	}	
	
	/**
	 * Requires state 4, a matching session and a selected partition. The key must exist and be DES
	 * or TDES in CBC mode. Unlike the stream methods, this method throws HsdException.
	 */
	@Override
	public byte[] genTransactionAuthCode(long sessionId,String keyIndex, byte[] msg) throws HsdException{			
		
		byte[] mExpectedAuthState = {4};		
		if( m_secureState.neitherOfStates( mExpectedAuthState, (byte)mExpectedAuthState.length ) )
		{
			throw new HsdException(1003,"genTransactionAuthCode T001 operation state invalid");				
		}
		try{		
			isConnectTimeout();
		}
		catch (HsdException hsdex) 
		{
			throw new HsdException(1012,"genTransactionAuthCode T001 ConnectTimeout");
		}	
		try{		
			isSessionTimeout();
		}
		catch (HsdException hsdex) 
		{
			throw new HsdException(1013,"genTransactionAuthCode T001 SessionTimeout");
		}	
		
		if ( m_session_id != sessionId )
		{					
			throw new HsdException(1013,"genTransactionAuthCode T001 sessionId error");
		}	
		
		if ( m_current_partition == 0 )
		{					
			throw new HsdException(10001,"genTransactionAuthCode T001 not select partition");
		}					
		
		String Func_id = "T001";	
		
		if ( Authenticate_AuthorizationTable(Func_id, keyIndex, m_current_role) == false )
		{
			ChangeStateToendSession();
			if(m_secureState.transitState(2) == false)
			{					
				throw new HsdException(-8,"genTransactionAuthCode T001 f0 transitState fail");
			}			

			throw new HsdException(1014,"genTransactionAuthCode T001 Authenticate AuthorizationTable permission denied");
		}
			
		
		if ( m_fwcmd.QueryKeyStoreEntry( m_current_partition,keyIndex ) == false )
		{
			throw new HsdException(4003,"genTransactionAuthCode T001 KeyId: " +keyIndex + " does not exist");					
		}
		
		// The algorithm and cipher-mode checks below read m_pbResponseBuffer directly after this
		// call. Nothing that writes that buffer may be placed between them.
		m_fwcmd.ReadKeyStoreEntryInfo( m_current_partition,keyIndex );
		
		// byte 3: algorithm (1 = DES, 2 = TDES), byte 4: cipher mode (6 = CBC)
		if (m_pbResponseBuffer[3] != 1 && m_pbResponseBuffer[3] != 2)				
		{
			throw new HsdException(4003,"genTransactionAuthCode T001 KeyId: " +keyIndex + " algorithm not DES or TDES");		
		}	
		if (m_pbResponseBuffer[4] != 6)				
		{
			throw new HsdException(4003,"genTransactionAuthCode T001 KeyId: " +keyIndex + " CipherMode not CBC");		
		}						
		
		byte[] StreamAuthdata = null;
		try 
		{
			StreamAuthdata = m_fwcmd.genTransactionAuthCode(m_current_partition,keyIndex, msg);
		} 
		catch (Exception ex){
			throw new HsdException(1001,"genTransactionAuthCode T001 f5 ex= " + ex.toString());
		}

		
		return StreamAuthdata;
		
	}

	@Override
	public byte[] encryptTransactionMessage(long sessionId,String keyIndex, byte[] msg) throws HsdException
	{
		
		byte[] mExpectedAuthState = {4};		
		if( m_secureState.neitherOfStates( mExpectedAuthState, (byte)mExpectedAuthState.length ) )
		{
			throw new HsdException(1003,"encryptTransactionMessage T002 operation state invalid");				
		}
		try{		
			isConnectTimeout();
		}
		catch (HsdException hsdex) 
		{
			throw new HsdException(1012,"encryptTransactionMessage T002 ConnectTimeout");
		}	
		try{		
			isSessionTimeout();
		}
		catch (HsdException hsdex) 
		{
			throw new HsdException(1013,"encryptTransactionMessage T002 SessionTimeout");
		}	
		
		if ( m_session_id != sessionId )
		{					
			throw new HsdException(1013,"encryptTransactionMessage T002 sessionId error");
		}	
		
		if ( m_current_partition == 0 )
		{					
			throw new HsdException(10001,"encryptTransactionMessage T002 not select partition");
		}					
		
		String Func_id = "T002";	
		
		if ( Authenticate_AuthorizationTable(Func_id, keyIndex, m_current_role) == false )
		{
			ChangeStateToendSession();
			if(m_secureState.transitState(2) == false)
			{					
				throw new HsdException(-8,"encryptTransactionMessage T002 f0 transitState fail");
			}			

			throw new HsdException(1014,"encryptTransactionMessage T002 Authenticate AuthorizationTable permission denied");
		}
			
		
		if ( m_fwcmd.QueryKeyStoreEntry( m_current_partition,keyIndex ) == false )
		{
			throw new HsdException(4003,"encryptTransactionMessage T002 KeyId: " +keyIndex + " does not exist");					
		}
		
		byte[] EncMSG = null;
		try 
		{
			EncMSG = m_fwcmd.encryptTransactionMessage(m_current_partition, keyIndex, msg);
		} 
		catch (Exception ex){
			throw new HsdException(1001,"encryptTransactionMessage T002 f5 ex= " + ex.toString());
		}

		
		return EncMSG;
		
	}
	
	/*********************************************************
	Name:		Reset_Partition	
	Description:	  Selects the SFS application on the card and asks the
					  firmware to reset the partition.
	**********************************************************/
	public void Reset_Partition(boolean IsResetAll,int RoleID,byte adminpwdlen,byte pbadminpwd[] ) throws HsdException
	{
		if( adminpwdlen > 24 )
		{
			throw new HsdException(-1,"Reset_Partition argu invalid");		
		}	
		
		boolean needclose = true;
		
		// Initialization happens before the APDU is sent, and checkFinish(true) runs on both the
		// success and the failure path.
		checkInited();
		try
		{
			/////////////////////////////////SELECT application by AID	
			byte[] pbapdu = new byte[15];			
			
			// The SELECT command is a 5-byte header followed by a 10-byte name, 15 bytes in all.
			// 0xA4 with P1 0x04 selects by name, and Lc 0x0a gives the 10 bytes that follow.
			pbapdu[0] = (byte)0x80 ;
			pbapdu[1] = (byte)0xA4;
			pbapdu[2] = (byte)0x04;
			pbapdu[3] = (byte)0x00;
			pbapdu[4] = (byte)0x0a;
			
			pbapdu[5] = (byte)0x50;
			pbapdu[6] = (byte)0x48;
			pbapdu[7] = (byte)0x49;
			pbapdu[8] = (byte)0x53;	
			pbapdu[9] = (byte)0x4F;
			pbapdu[10] = (byte)0x4E;
			pbapdu[11] = (byte)0x2D;
			pbapdu[12] = (byte)0x53;
			pbapdu[13] = (byte)0x46;
			pbapdu[14] = (byte)0x53;
			
			
			long[] presplen = new long[2];
			transfer(pbapdu,  pbapdu.length, presplen);
			/////////////////////////////////SELECT application by AID	
			
			m_fwcmd.Reset_Partition(IsResetAll,RoleID,adminpwdlen,pbadminpwd);
		
		}
		catch (Exception ex){			
			if(needclose)
			{
				checkFinish(true);
			}
			throw new HsdException(-8,"Reset_Partition f5 ex= " + ex.toString());
		}	
		
		if(needclose)
		{
			checkFinish(true);
		}
	}
	
	byte[] parseSecureStringNew(ISecureString pinCode) throws HsdException{

		
		// The PIN block is always 24 bytes. Bytes past the PIN length stay 0xFF. For example, an
		// 8-character PIN fills bytes 0-7, and bytes 8-23 remain 0xFF.
		byte[] pbpin = new byte[24];
	
		int dwLoop = 0;
		for( dwLoop=0; dwLoop<24; ++dwLoop ){
			pbpin[dwLoop] = (byte)0xFF;
		}	
		try 
		{
			
			int pinlen = pinCode.size();
			// Lengths outside 6..24 are rejected. This exception is caught below and rethrown with
			// code -8, so callers never see this message on its own.
			if( 6 > pinlen || pinlen > 24 ) 
			{
				throw new HsdException(-8,"parseSecureStringNew pincode len invalid");
			}
			for( dwLoop=0; dwLoop<pinlen; ++dwLoop ){
				// Each character is cast to a byte, so only its low 8 bits are kept.
				pbpin[dwLoop] = (byte)pinCode.getCharAt( dwLoop );
			}
 
			return pbpin;
		} 
		catch (Exception ex){
			throw new HsdException(-8," parseSecureStringNew " + ex.toString());
		}		
		
	}
	
	/***********************************************************************************************
	Opens a secure file by name.
	**********************************************************************************************/
    public SecureFile openFile(String fileName) throws HsdException{

    	try
    	{
    		// A name that fails the long-file-name length check is reported as code 0.
    		FatDevice.checkMaxLfnLen(fileName);
    	}
    	catch (Exception ex)
    	{		
    		throw new HsdException(0," SecureSdDisk2.openFile f1 " + ex.toString());
    	}

    	// The session info is refreshed before the file object is created, even though the file
    	// has not been opened on the card yet.
    	updateSessionInfo();		
		SecureFile hfile = new SecureFile(this,fileName);
		
		if (hfile == null){
			throw new HsdException(1,"f1 openFile alloc fail ");
		}	
		
     	return hfile;
 
    }

    
    
    public void inquireInfo() throws Exception
    {    	    	
    	
    	m_fwcmd.inquireInfo222(mdiskInfo);
				    	
    	Log.d(TAG, "inquireInfo mtotalDataClusters: "   + mdiskInfo.mtotalDataClusters);
    	Log.d(TAG, "inquireInfo mclustersize: "         + mdiskInfo.mclustersize);
    	Log.d(TAG, "inquireInfo mtotalFATClusters: "         + mdiskInfo.mtotalFATClusters);
    	
		m_clustersize = mdiskInfo.mclustersize;
    			    			
    			
    	// A 16 KB cluster allows only one cluster per firmware transfer. Every other size,
    	// including unexpected ones, falls back to three clusters.
    	if(m_clustersize == 0x2000){
    		
    		m_MaxTransferClusters =3;
    		    		
    	}
    	else if(m_clustersize == 0x4000){
    		
    		m_MaxTransferClusters =1;
    		
    	}
    	else 
    	{
    		
    		m_MaxTransferClusters =3;
    		
    	}
  
    	              		
    	// Derived sizes for an 8192-byte (0x2000) cluster: 3 clusters per transfer, a firmware
    	// buffer of 24576, a transfer buffer of 25088, 2048 FAT entries and a directory offset
    	// limit of 128. For 16384 (0x4000) they are 1, 16384, 16896, 4096 and 256.
    	m_MaxDirOffset = m_clustersize / 64;
    	
    	m_MaxFWBufferSize = m_clustersize * m_MaxTransferClusters;
    	// The transfer buffer is always 512 bytes larger than the firmware buffer.
    	m_MaxTransferBufferSize = m_MaxFWBufferSize + 512;
    	// Each FAT32 table entry is 4 bytes, so a cluster holds a quarter of its size in entries.
    	m_FatEntryPerCluster = m_clustersize / 4;
	
    	Log.d(TAG, "inquireInfo m_MaxTransferClusters:" + m_MaxTransferClusters);
    	Log.d(TAG, "inquireInfo m_MaxDirOffset:"        + m_MaxDirOffset);
    	Log.d(TAG, "inquireInfo m_MaxFWBufferSize:"     + m_MaxFWBufferSize);
    	Log.d(TAG, "inquireInfo m_MaxTransferBufferSize:"     + m_MaxTransferBufferSize);
    	Log.d(TAG, "inquireInfo m_FatEntryPerCluster:"     + m_FatEntryPerCluster);
    	

    	
    }

    
    
    public void selectPartitionTemp(int pid) throws Exception
    {


    	
        SecureString pincode = MyUtility.generateSecureString("Example SD Card");
		
        parseSecureString(pincode);  
    	
    	
		PartitionItem PtnItem = null;
		
		
		// The partition table is read from the card only while the cached list is empty. Later
		// calls reuse it.
		if( m_PartitionTb.size() == 0 )
		{
			m_fwcmd.ReadPartitionTable();					
		}
		

		
		// This call must come before initFatByPartition, which relies on the buffer sizes and FAT
		// cluster count it sets.
		inquireInfo();
									
		for(int i=0;i<m_PartitionTb.size() ; i++)
		{
			if ( pid == m_PartitionTb.get(i).Partition_ID)
			{
				PtnItem = m_PartitionTb.get(i);	
				break;
			}
		}	
		if ( PtnItem == null )
		{
			throw new HsdException(0," selectPartitionTemp partition id invalid !!! ");		
		}

    	m_fwcmd.SelectPartition(pid);
    	
    	
    	int mf_fid = 1;
    	int mf_fh_cluster = PtnItem.Starting_Cluster + 0;
    	
    	
    	int i = PtnItem.Starting_Cluster + 1;
    	
    	
    	

    	m_fwcmd.selectPartitionMf(mf_fid,mf_fh_cluster);
    	
    	// Releases the current file before the FAT view is rebuilt for the new partition.
    	m_fwcmd.releaseFile(true,0);
    	initFatByPartition(pid,"app_1");
    	    	    	

        int adf_fid = m_currDir.getSelfEntry().getFileId();
        int adf_fh_cluster = m_currDir.getSelfEntry().getFileheaderCluster();
        int adf_data_cluster = m_currDir.getSelfEntry().getStartCluster();
    	    	

    	

    	// The ADF is selected again using the self entry of the directory just built.
    	m_fwcmd.selectPartitionAdf(mf_fid,mf_fh_cluster,adf_fid,adf_fh_cluster);    		    	
    	    	   	
    }

	
    protected FatDevice m_fatdev;    
    protected FatDirectory m_currDir;

    
    /**
     * Builds the FAT view from the MF at cluster 1 instead of a partition table entry.
     */
    public  void initFat(String rootname) throws Exception{

    	m_fwcmd.selectMf();
    	
  	  	m_pclusters[0] = 1;
  	  	// The listing is bounded by m_MaxTransferBufferSize, so inquireInfo must have set it
  	  	// before initFat is called.
  	  	int tmplen = m_fwcmd.listDirentries(m_pclusters, 0, 1, m_pbResponseBuffer, 0, m_MaxTransferBufferSize);
	  	FatDirEntry adfroot = FatDirectory.parseAdfDirentry(m_pbResponseBuffer,tmplen);			
	  	adfroot.getLength();
	    	
	  	try{    		

    		m_fwcmd.selectAdf();
 			
  	 		m_fatdev = FatDevice.initFat(adfroot ,(HsdSecureAccess) this,m_fwcmd,mdiskInfo.mtotalFATClusters,rootname, 8,
 		    		9,m_MaxFWBufferSize);
	  	 		
		    m_currDir = m_fatdev.getAdfdir();
		    if((m_currDir == null)){
		    	throw new HsdException(0,"initFat f1 ");	    			
		    }
				    	
			m_fatdev.setAdfChain();	    	

  	     		
  	 	}  catch (IOException ex) {   		
			    		throw  new HsdException(0,ex.toString() + " initFat fail ");
		}	    	
    	
    }
    
    public  void initFatByPartition(int partition_id,String rootname) throws Exception{
		PartitionItem PtnItem = null;
		for(int i=0;i<m_PartitionTb.size() ; i++)
		{
			if ( partition_id == m_PartitionTb.get(i).Partition_ID)
			{
				PtnItem = m_PartitionTb.get(i);	
				break;
			}
		}	
		if ( PtnItem == null )
		{
			throw new HsdException(0," initFatByPartition partition id invalid !!! ");		
		}
    	
    	int mf_fid = 1;
    	// The MF file header sits at the partition's starting cluster, with its directory data in
    	// the next cluster. A partition starting at 100 gives header 100 and data 101.
    	int mf_fh_cluster = PtnItem.Starting_Cluster + 0;
    	int mf_data_cluster = PtnItem.Starting_Cluster + 1;
    	
    	
    	

    	m_fwcmd.selectPartitionMf(mf_fid,mf_fh_cluster);
    	
    	
    	
  	  	// Lists one cluster of MF directory data into the shared response buffer. The limit
  	  	// m_MaxTransferBufferSize is set by inquireInfo, which must have run first.
  	  	m_pclusters[0] = mf_data_cluster;
  	  	int tmplen = m_fwcmd.listDirentries(m_pclusters, 0, 1, m_pbResponseBuffer, 0, m_MaxTransferBufferSize);
	  	// The ADF root named rootname is taken from the MF listing, and its file id and clusters
	  	// drive the ADF selection below.
	  	FatDirEntry adfroot = FatDirectory.parsePartitionAdfDirentry(rootname,mf_data_cluster,m_pbResponseBuffer,tmplen);			
	  	adfroot.getLength();
        int adf_fid = adfroot.getFileId();
        int adf_fh_cluster = adfroot.getFileheaderCluster();
        int adf_data_cluster = adfroot.getStartCluster();
	    	
	  	try{    		

    		m_fwcmd.selectPartitionAdf(mf_fid,mf_fh_cluster,adf_fid,adf_fh_cluster);
 			
    		    		
			m_fatdev = FatDevice.initFat(adfroot,(HsdSecureAccess) this,m_fwcmd,mdiskInfo.mtotalFATClusters,rootname, adf_fh_cluster,
    		adf_data_cluster,m_MaxFWBufferSize);
 		    		    		
		    m_currDir = m_fatdev.getAdfdir();
		    if((m_currDir == null)){
		    	throw new HsdException(0,"initFatByPartition f1 ");	    			
		    }
		    
		    
			m_fatdev.setAdfChain();	    	

  	     		
  	 	}  catch (IOException ex) {   		
			    		throw  new HsdException(0,ex.toString() + " initFatByPartition fail ");
		}	    	
    	
    }
    
    /**
     * Selects a partition and builds its FAT view without reading the MF directory. The ADF entry
     * comes from fixed values.
     */
    public void selectPartition_NoMfAdf(int pid) throws Exception
    {
		PartitionItem PtnItem = null;
		
		if( m_PartitionTb.size() == 0 )
		{
			m_fwcmd.ReadPartitionTable();					
		}
		
		inquireInfo();
									
		for(int i=0;i<m_PartitionTb.size() ; i++)
		{
			if ( pid == m_PartitionTb.get(i).Partition_ID)
			{
				PtnItem = m_PartitionTb.get(i);	
				break;
			}
		}	
		if ( PtnItem == null )
		{
			throw new HsdException(0," selectPartition_NoMfAdf partition id invalid !!! ");		
		}

    	m_fwcmd.SelectPartition(pid);
    	
    	m_fwcmd.releaseFile(true,0);
    	    		    						
		// The root name matches the one used by selectPartitionTemp.
		initFatByPartition_NoMfAdf(pid,"app_1");					
						    	  	
    }
    
    public  void initFatByPartition_NoMfAdf(int partition_id,String rootname) throws Exception{
		PartitionItem PtnItem = null;
		for(int i=0;i<m_PartitionTb.size() ; i++)
		{
			if ( partition_id == m_PartitionTb.get(i).Partition_ID)
			{
				PtnItem = m_PartitionTb.get(i);	
				break;
			}
		}	
		if ( PtnItem == null )
		{
			throw new HsdException(0," initFatByPartition_NoMfAdf partition id invalid !!! ");		
		}
    	
		/* the ADF entry is built from fixed values instead of being read from the MF */
    	int adf_fid = 5;
    	int adf_datasize = 512;
    	// The ADF header cluster is placed one past the card's total data cluster count, e.g. 1000
    	// data clusters give 1001.
    	int adf_fh_cluster = mdiskInfo.mtotalDataClusters + 1;/*目录头*/
    	int adf_data_cluster = PtnItem.Starting_Cluster;/*目录数据都是第一个*/
    	int mf_data_cluster = 0;
    	int moffset = 0;		
  	 	byte[] mlfn  = new byte[64];
  	 	if (mlfn == null){
  	 		throw  new IOException("initFatByPartition_NoMfAdf f1");
  	 	}
  	 	
  	 	FatDirEntry adfroot = FatDirEntry.createDirEntry222(adf_datasize,adf_fid, (byte)2, 
	    		SfsCommon.g_pbCommonDate,SfsCommon.g_pbCommonAsa,adf_fh_cluster,adf_data_cluster, rootname, "", 9999,  false,   
				 mf_data_cluster, moffset,  mlfn, (byte)1, null);  	 
	    	  	 
  	 	try{    		
  	 		m_fatdev = FatDevice.initFat(adfroot,(HsdSecureAccess) this,m_fwcmd,mdiskInfo.mtotalFATClusters,rootname, adf_fh_cluster,
  	 				adf_data_cluster,m_MaxFWBufferSize);
  	 		
		    m_currDir = m_fatdev.getAdfdir();
		    if((m_currDir == null)){
		    	throw new HsdException(0,"initFatByPartition_NoMfAdf f1 ");	    			
		    }
		    
		    
			m_fatdev.setAdfChain();	    	

  	     		
  	 	}  catch (IOException ex) {   		
			    		throw  new HsdException(0,ex.toString() + " initFatByPartition_NoMfAdf fail ");
		}	    	
    	
    }
    
}
