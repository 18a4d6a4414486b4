package com.midavan.sfs3;

import android.util.Log;
import com.ecom.xhsd3.HsdException;
import com.ecom.xhsd3.HsdSecureAccess;
import com.ecom.xhsd3.KeyInfo;
import com.ecom.xhsd3.ParameterContent;
import com.ecom.xhsd3.ParameterInfo;
import com.ecom.xhsd3.crypto.ISecureString;
import com.midavan.Gti2.Gti2Tunnel;
import com.midavan.XC2fat32.DiskInfo;
import com.midavan.XC2fat32.Fat32;
import com.midavan.XC2fat32.FatDevice;
import com.midavan.XC2fat32.FatDirectory;
import com.midavan.common.BitArray;
import com.midavan.common.MyUtility;
import com.midavan.common.MidavanTunnelException;
import com.midavan.common.StateMachine;
import com.midavan.common.Utils;
import com.midavan.sfs3.test.ISfsTest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class SecureSdDisk3 extends HsdSecureAccess implements ISfsTest{
	
	public String getLasterror() {
		String tmpstr= m_gti.getLastErrmsg();
		return tmpstr;
	}
	protected FatDirectory m_currDir;  	
	public final int DirentrySize=64; 
	public final int ListFileHeaderLen=4;

	public int m_clustersize;  	
	public int m_MaxTransferBufferSize;
	public int m_MaxTransferClusters;
	public int m_MaxFWBufferSize;

	public int m_handle;
	public int m_FatEntryPerCluster; 	
	public int m_MaxDirOffset; 	

	public int m_current_role;		
	public int m_current_partition;   	
	public int m_session_id;		  	

	long m_timeout;					  	
	long m_connect_timeout;             
	long m_session_timeout;             
	int m_lastAccessTime;		  	
	protected SecureAccess m_secureAccess;  	
	public FirmwareCommand m_fwcmd;  	
	protected FatDevice m_fatdev;
	protected String m_lastErrReasonFwSW12; 

	private int m_dwSDKType; 
	private String m_strAppPath; 

	public final int APDU_WITH_ICC_GTI =0;
	public final int APDU_WITH_FLASH_GTI=1;

	private BitArray     m_bitarray;
	StateMachine m_secureState = new StateMachine();
	
	/**
	 * Passed to the state machine as its invalid-state marker. It matches the -1 cells that forbid
	 * a transition.
	 */
	final byte INVALIDSTE     	        = (byte)-1;
	final byte Uninitialed_SecState               = 0;
	final byte Disconnected_SecState		 = 1;
	final byte SessionEnded_SecState 		 = 2;
	final byte SessionPadding_SecState 	 = 3; 
	final byte SessionStarted_SecState	 = 4;
	final byte InitCryptoed_SecState           = 5;
	final byte ConnectTimeouted_SecState  	 = 6;
	final byte SessionTimeouted_SecState 	 = 7;
	final byte Panic_SecState 		         = 8;

	/**
	 * Must equal the row and column count of m_pbSecureStates (9). Each state constant above is a
	 * row and column index into it, and an allowed cell holds its own column index.
	 */
	final byte TotalSecStates 			 = 9;

    // allowed transitions: row = current state, column = target state, -1 = not allowed
    final byte [][] m_pbSecureStates = 
	        {
	        	//n UNINIT  DISC  SessEnd      PAD    SessSTART  	InitEncr  ConnctOut 	 SessOut    panic
	        	{0,    	 1,	      -1,       -1,        -1,        -1,         -1,       -1,           8},     //n UNINIT
	            {0,    	 1,	       2,       -1,        -1,        -1,          6,        7,           8},    
	            {0,      1,  	   2,        3,        -1,        -1,          6,        7,           8},    
                {0,      1,  	   2,        3,         4,        -1,          6,        7,           8},    
	            {0,      1,  	   2,       -1,         4,         5,          6,        7,           8},
	            {0,      1,  	   2,       -1,         4,         5,          6,        7,           8},
                {0,      1,  	  -1,       -1,        -1,        -1,          6,        7,           8},
	            {0,      1,  	   2,       -1,        -1,        -1,          6,        7,           8},      
	            {0,      1,  	  -1,       -1,        -1,        -1,         -1,       -1,           8}
	        };
		        
		        /**
		         * 33280 bytes each (32 * 1024 + 512), allocated once and reused by every command.
		         */
		        protected byte[] m_pbCmndBuffer = new byte[32*1024+512];
		        protected byte[] m_pbResponseBuffer = new byte[32*1024+512];		        
		        protected Gti2Tunnel m_gti = new Gti2Tunnel();
		        
		        public Random m_random = new Random();
		        
		       
		        public ArrayList<PartitionItem> m_PartitionTb = new ArrayList<>(); 
		        public ArrayList<AuthorizationItem> m_AuthorizationTb = new ArrayList<>();		
		    	private String TAG = "SecureSdDisk3";	        	    
		    	
		    	public final int InvalidArgu_Err            = -1;	
		    	public final int InvalidOperation_Err       = -2;	
		    	public final int CmndFail_Err               = -3;	
		    	public final int ResponseFail_Err           = -4;	
		    	public final int ExceptionFail_Err= -5;
		    	public final int IoExceptionFail_Err= -6;
		    	public final int SyncExceptionFail_Err = -7;
		    	public final int OperationFail_Err   = -8;
		    	public final int TransferFail_Err   = -9;
		    	
		    	public final int NDK_ODIRECT_ERR   = -99;
		    	public final int SFS_CMD_COMMON_LEN   = 5;
		    	public final int MAX_FILENAME_LEN  = 270; 
		    	public final int MaxPincodeLen   = 24;
		    	
		    	/**
		    	 * The largest length a short ISO 7816 APDU can carry in its one-byte Lc field.
		    	 */
		    	public final int ISO_SHORT_LC_BYTE    = 255;        
		    	
		    	public final int SelectFile_MF=0; 		
		    	public final int SelectFile_ParentDF = 1; 	
		    	public final int SelectFile_ChildDF = 2;
		    	public final int SelectFile_File = 3;     
		    	
		    	public final byte kEnableCryptoModule = 0;
		    	public final byte kEnCrypto = 1;
		    	public final byte kDeCrypto = 2;
		    	public final byte kDisableCryptoModule = 3;
		    	public final int kMaxCacheDirs = 100;
		    	public final int kInvalidFileId = -1;
		    	
		    	int[] m_pclusters = new int[3]; 
		    	byte[] m_pbdatatype = new byte[3]; 
		    	
		    	protected boolean m_isInited=false;
		    	protected boolean m_isFsInited=false;
		    	protected boolean m_isCryptoEnable=false;
		    	protected boolean m_isPublicConnect=false;
		    	
		    	public DiskInfo mdiskInfo;
		    	String[] m_whitelist;
		    	
		    	public final int UnusedTimeoutValue   = -1 ;         
		    	
		    	/**
		    	 * resetState runs before anything else. m_whitelist stays null until initSfs, so
		    	 * ResetToFactory refuses to run before that call.
		    	 */
		    	public SecureSdDisk3()
		    	{
		    		resetState();
		    	
		    		mdiskInfo = new DiskInfo();
		    		if(mdiskInfo==null){
		    			throw new RuntimeException("SecureSdDisk3 null alloc ");
		    		}
		    		m_whitelist=null;
				}

		    	
		    	/**
		    	 * Opens the tunnel with the values stored by initSfs, so initSfs must come first.
		    	 * m_isInited is set only after every step succeeds, so a failed call can be
		    	 * retried.
		    	 */
		    	public void initial() throws Exception
		    	{	   
		    		if(m_isInited){
		    			throw new  HsdException(1003, "multi init"); 
		    		}
		    		try{ 
		    			m_gti.open(m_whitelist,m_dwSDKType,m_strAppPath); 

		    			if(m_secureAccess==null){
		    				m_secureAccess= new SecureAccess(this);
		    			}
		    			if(m_fwcmd==null){				
		    				m_fwcmd= new FirmwareCommand(this);
		    			}
		    			// This HsdException is caught just below and rethrown with code -5, like
		    			// the tunnel failures.
		    			if(m_secureAccess==null|| m_fwcmd==null){		
		    				throw new  HsdException(-5,"SecureSdDisk3.initial new fail f0");
		    			}
		      		
		    		}catch(MidavanTunnelException ex){		
		    			throw new  HsdException(-5,String.format("initial m_gti.open fail f4 ex=%s ",ex.toString()));				
		    		}catch(HsdException ex){			
		    			throw new  HsdException(-5,String.format("initial m_gti.open fail f5 ex=%s ",ex.toString()));				
		    		}			
		    		// The machine starts in Uninitialed_SecState, uses Panic_SecState as its panic
		    		// state, and must then move to Disconnected, which the Uninit row allows.
		    		if(false==m_secureState.initial(m_pbSecureStates,  
		    			(byte)Uninitialed_SecState,
		    			(byte)TotalSecStates, 
		    			(byte)INVALIDSTE,
		    			(byte)Uninitialed_SecState,
		    			(byte)Panic_SecState)){    	
		    			throw new  HsdException(0,"initial initial StateMachine fail");
		    		}
		    		if(false==m_secureState.transitState(Disconnected_SecState) ){    	
		    			throw new  HsdException(0,"initial transitState fail");
		    		}
		    		m_isInited=true;    	
		    	}
		    	/**
		    	 * Disables the crypto module if it is enabled, optionally closes the tunnel
		    	 * and returns the state machine to the uninitialised state.
		    	 */
		    	public void finish(boolean needcleanup) throws HsdException
		    	{    
		    		// Calling this twice, or after a failed initial, throws.
		    		if(!m_isInited){
		    			throw new  HsdException(0, "multi finish"); 
		    		}
		    		byte[] pbste = new byte[]{Uninitialed_SecState};
		    		if( m_secureState.eitherOfStates(pbste, (byte)pbste.length) ){
		    			throw new  HsdException(0, "finish argu dismatch");
		    		}
		    		try{
		    			if( m_isCryptoEnable){
		    				try{
		    					// Mode 0x3 matches kDisableCryptoModule. m_isCryptoEnable is
		    					// cleared only after this call returns.
		    					switchCryptoModuleMode(
		    							(byte)0x3, 
		    							(byte)0x0, 
		    							(byte)0x0, 
		    							(byte)0x0,
		    							0,
		    							m_secureAccess.m_cryptoChannel);		     	    	           
		    				}catch(HsdException ex){			
		    					throw new  HsdException(1001,"finish DisableCryptoModule fail ex= "+ ex.toString());				
		    				}
		    				m_isCryptoEnable=false; 	    	         			 
		    			}//if( m_isCryptoEnable)
		    			if(needcleanup){
		    				m_gti.close();
		    			}		    		    
		    		}catch(MidavanTunnelException ex){			
		    			throw new  HsdException(-5,"finish m_gti.close fail; "+  ex.toString());				
		    		}catch(Exception ex){    		
		    			m_secureState.transitState(Panic_SecState);
		    			throw new  HsdException(0,"finish panic");
		    		}
		    		// From Panic the machine stays put. Otherwise it returns to Uninit, which
		    		// every row allows.
		    		if( m_secureState.neitherOfStates(new byte[]{Panic_SecState}, (byte)1) ){	   
		    			if(false==m_secureState.transitState(Uninitialed_SecState)){
		    				throw new  HsdException(0,"finish transitState fail");    	
		    			}	   
		    		}
		    		// Reached only without an exception. On the panic path m_isInited stays true.
		    		m_handle=0;
		    		m_session_id=0;
		    		m_current_role=-1 ;
		    		m_current_partition=0;    	   
		    		m_isInited=false;    	   
		    	}
		    	/**
		    	 * Lazily initialises. Any failure is rewrapped with code 0.
		    	 */
		    	public void checkInited() throws HsdException{
		    		if( false == m_isInited){
		    			try{	   
		    				initial();
		    			}catch(Exception ex){   
		    				throw new HsdException(0, "checkInited "+ ex.toString()); 		    		} 		 
		    		}
		    	}
		    	/**
		    	 * Does nothing when not initialised, so it can be called repeatedly.
		    	 */
		    	public void checkFinish(boolean needcleanup) throws HsdException{ 
		    		if(m_isInited){		   
		    			try{			   
		    				finish(needcleanup);
		    			}catch(Exception ex){   
		    				throw new HsdException(0, "checkFinishe "+ ex.toString()); 		    		} 		 
		    		}  
		    	}
		    	public void checkIsPublicConnectPwd(byte[] pbpwd)
		    	{
		    		m_isPublicConnect=false;		
		    		// Only the first g_pbPublicConnectPWD.length bytes of pbpwd are compared, so
		    		// pbpwd must be at least that long. Any mismatch leaves the flag false.
		    		for(int i=0;i< SfsCommon.g_pbPublicConnectPWD.length;i++){
		    			if(SfsCommon.g_pbPublicConnectPWD[i]!=pbpwd[i]){		    	
		    				return;
		    			}
		    		}	
		    		m_isPublicConnect=true;	
		    	}
		    	
		    	/**
		    	 * Sends a fixed select command and logs it in hex first. The response details are
		    	 * not read here.
		    	 */
		    	public void SelectSFScmd() throws HsdException
		    	{    
		    		byte[] pbapdu={(byte) 0x80, (byte) 0xA4, (byte) 0x04, (byte) 0x00,
		    			(byte) 0x0A, (byte) 0x50, (byte) 0x48, (byte) 0x49,
		    			(byte) 0x53, (byte) 0x4F, (byte) 0x4E, (byte) 0x2D,
		    			(byte) 0x53, (byte) 0x46, (byte) 0x53,};
		    		long[] presplen=new long[2]; 
		    		String strTmp=""; 
		    		strTmp = Utils.strByteToHexString(pbapdu,pbapdu.length);
		    		Log.d(TAG,"SelectSFScmd apdu: "+strTmp );
		    		
		    		transfer(pbapdu,pbapdu.length, presplen);    	
		    	}

		    	
		    	public void GetResponseBuffer(byte[] pbbuf) throws HsdException
		    	{
		    		pbbuf = m_pbResponseBuffer;
		    	}
		    	
		    	//将 reponse buffer 转为 Parameter_Content 形式
		    	public ParameterContent parseParameterContent(int bufLen) throws IOException, HsdException{
		    		 // Reads the shared m_pbResponseBuffer directly, not a copy of it.
		    		 ParameterContent paramContent = m_fwcmd.parseParameterContent(m_pbResponseBuffer, bufLen);
		    		 return paramContent;
		    	}
		    	
		    	//将 reponse buffer 转为 ParameterInfo 形式
		    	public ParameterInfo parseParameterInfo(String paramName, int bufLen) throws IOException, HsdException{
		    		 ParameterInfo paramInfo = m_fwcmd.parseParameterInfo(paramName, m_pbResponseBuffer, bufLen);
		    		 return paramInfo;
		    	}
		    	
		    	//将 reponse buffer 转为 KeyInfo 形式
		    	public KeyInfo parseKeyInfo(int bufLen)  throws IOException, HsdException {
		    		 KeyInfo KInfo= m_fwcmd.parseKeyInfo(m_pbResponseBuffer, bufLen);
		    		return KInfo;
		    	}
		    	
		    	public void ResetPartitionRootDirectory(int partition_id) throws Exception 
		    	{
		    		// Partition 1 is selected before the FAT is read, whatever partition_id is.
		    		selectPartition_NoMfAdf(1);
		    		PartitionItem PtnItem= null;
		    		for(int i=0;i< m_PartitionTb.size();i++){
		    			if(partition_id== m_PartitionTb.get(i).Partition_ID){
		    				PtnItem= m_PartitionTb.get(i);
		    				break; 
		    			}
		    		}
		    		// Only the first table entry with a matching Partition_ID is used. An unknown
		    		// id throws before anything is deleted.
		    		if(PtnItem== null){
		    			throw new HsdException(0," ResetPartitionRootDirectory partition id invalid !!! ");				
		    		}
		    		Fat32 sfs_fat32 = m_fatdev.getFat();
		    		int[] pchain = sfs_fat32.getChain(PtnItem.Starting_Cluster);
					for(int j = 0; j < pchain.length; j++){ 
					    Log.d(TAG,"ResetPartitionRootDirectory partition["+PtnItem.Partition_ID +"]: RD_chain["+ j +"]: " + pchain[j]);
					}			
					m_fwcmd.DeletePartitionRootDirectory(PtnItem.Partition_ID,pchain);		
		    	}
		    	public void ResetAllPartitionRootDirectory() throws Exception 
		    	{
		    		
		    		selectPartition_NoMfAdf(1);
		    		Fat32 sfs_fat32 = m_fatdev.getFat();
		    	
		    		// Every entry's root-directory chain is deleted. With an empty table only the
		    		// partition select happens.
		    		for(int i=0;i< m_PartitionTb.size();i++){
		    			PartitionItem PtnItem= m_PartitionTb.get(i);
			    		int[] pchain = sfs_fat32.getChain(PtnItem.Starting_Cluster);
					
						for(int j = 0; j < pchain.length; j++){ 
						    Log.d(TAG,"partition["+PtnItem.Partition_ID +"]: RD_chain["+ j +"]: " + pchain[j]);
						}			
						m_fwcmd.DeletePartitionRootDirectory(PtnItem.Partition_ID,pchain);		

			    		
		    		}
		    	}
		    	
		    	

		    	public void ResetToFactory(ISecureString adminPasswd,
		    		      int mode, int role, int pid) throws HsdException
		    	{	
		    		// Requires initSfs to have stored a non-empty whitelist, because checkInited
		    		// opens the tunnel with it.
		    		if( m_whitelist ==null){
		    			throw new  HsdException(InvalidArgu_Err,"ResetToFactory white_list was null ");
		    		}
		    		if( m_whitelist.length<=0){
		    			throw new  HsdException(InvalidArgu_Err,"ResetToFactory white_list size was 0 ");
		    		}
		    		if(false==m_isInited){    	    
		    			checkInited();
		    		}
		    		SelectSFScmd();	
		    		// An open or pending session is ended first. Padding and Started may both move
		    		// to SessionEnded.
		    		byte[] checkStates=new byte[]{SessionPadding_SecState, 
		    			                    SessionStarted_SecState};
		    		if( m_secureState.eitherOfStates(checkStates, (byte)checkStates.length )){
		    			ChangeStateToendSession(); //change endsession directly
		    			if(false==m_secureState.transitState(SessionEnded_SecState) ){    	
		    				throw new  HsdException(OperationFail_Err ,"ResetToFactory f0 transitState fail");
		    			}	 
		    		}		
		    		// Mode 2 clears every partition's root directory, and mode 4 clears the root
		    		// directory and FAT of pid. Both happen before the firmware reset. Other modes
		    		// skip this step.
		    		if( mode ==2){
		    			try{				   
		    				 ResetAllPartitionRootDirectory();
		    			}catch(Exception ex){						   
		    					throw new  HsdException(1001, "ResetToFactory mode 2 reset RD f1 ex= " + ex.toString());
		    			}
		    		}	
		    		if( mode == 4){
		    			try{				   
		    				 ResetPartitionRootDirectory(pid);
		    				 m_fwcmd.ResetPartitionFAT( pid);		    				 
		    			}catch(Exception ex){						   
		    					throw new  HsdException(1001, "ResetToFactory mode 4 reset RD or FAT fail ex= " + ex.toString());
		    			}
		    		}
		    		// The password length is sent as a single byte. A length of 200 would be sent
		    		// as -56.
		    		byte[] pbadminPasswd =  parseSecureStringNew(adminPasswd);
		    		m_fwcmd.ResetToFactory((byte)pbadminPasswd.length, pbadminPasswd, 
		    			       mode, role, pid);   
		    		// 重置並且把 MF , ADF , partition 都 re init fs
		    		try{		   
		    			// Caches are dropped and reloaded only if a file system was set up, so
		    			// later reads see the reset layout.
		    			if(m_isFsInited){
		    				m_currDir.cacheInvalidate(false);
		    				m_fatdev.invalidateCache(false);
		    				m_fatdev.cacheInFat();
		    				m_fatdev.setAdfChain();	
		    			}
		    		}catch(Exception ex){   
		    			throw new HsdException(0, " ResetToFactory f2 "+ ex.toString()); 
		    		}
		    		// Clears local state before the tunnel is closed.
		    		resetState();
		    		// Closes the tunnel and leaves the machine in Uninit. The next transition,
		    		// Uninit to Disconnected, is allowed by the table.
		    		checkFinish(true);
		    		if(false== m_secureState.transitState(Disconnected_SecState)){
		    			throw new  HsdException(OperationFail_Err ,"ResetToFactory f2 transitState fail");
		    		}
		    	}

		    	public void oDirectCheck(String[] white_list,
		    			String strAppPath ) throws HsdException
		    	{	
		    		 // Tunnel errors map to NDK_ODIRECT_ERR (-99) and anything else to code 0. The
		    		 // SDK type is read fresh rather than taken from m_dwSDKType.
		    		 if( white_list ==null){
		    			throw new  HsdException(InvalidArgu_Err,"oDirectCheck white_list was null ");
		    		}
		    		try{
		    			m_gti.oDirectCheck(white_list ,MyUtility.getSDKType(),strAppPath ); 
		    		}catch(MidavanTunnelException ex){			
		    			throw new  HsdException(NDK_ODIRECT_ERR,"SecureSdDisk3 check f6 "+ ex.toString());				
		    		}catch(Exception ex){			
		    			throw new  HsdException(0 , "SecureSdDisk3 check f5 "+ ex.toString());				
		    		}
		    	}
			       
		    	@Override
		    	public void initSfs(String[] white_list,
			    			String strAppPath ) throws HsdException
		    	{			   
		    		if( white_list ==null){
		    			throw new  HsdException(InvalidArgu_Err,"initSfs white_list was null ");
		    		}
		    		// Only stores the values. Nothing is opened until initial or checkInited runs.
		    		m_whitelist= white_list; 
		    		m_dwSDKType = MyUtility.getSDKType();  
		    		m_strAppPath = strAppPath;
		    	}
		   
		}
