package com.midavan.sfs3;

import android.util.Log;
import com.ecom.xhsd3.HsdException;
import com.ecom.xhsd3.HsdSecureAccess;
import com.ecom.xhsd3.KeyAttribute;
import com.ecom.xhsd3.Parameter;
import com.ecom.xhsd3.VersionInfo;
import com.ecom.xhsd3.crypto.CryptoException;
import com.ecom.xhsd3.crypto.CryptoParam;
import com.midavan.Gti2.Gti2Tunnel;
import com.midavan.common.MidavanTunnelException;
import com.midavan.common.StateMachine;
import com.midavan.sfs3.test.ISfsTest;

/**
 * Card-side access object. Every perso and crypto call checks, in this order: state 4, connection
 * timeout, session timeout, session id, selected partition. Each failure has its own error code.
 */
public class SecureSdDisk3 extends HsdSecureAccess implements ISfsTest
{
	private String TAG;
	public int m_session_id=0;
	public int m_current_role = 0;
	public int m_current_partition;
	protected SecureAccess m_secureAccess;
	StateMachine m_secureState;
	private int m_dwSDKType;
	private String m_strAppPath;
	protected boolean m_isInited = false;
	public FirmwareCommand m_fwcmd;
	protected boolean m_isCryptoEnable = false;
	protected Gti2Tunnel m_gti;
	String[] m_whitelist;
	/**
	 * Switches the card into auto crypto mode for the current partition. Any mode that is already
	 * active is turned off first. Unknown algorithm names, cipher modes or padding modes are
	 * rejected before anything is sent to the card.
	 */
	@Override
	public void initCrypto(long sessionId, CryptoParam cryptoParam) throws CryptoException, HsdException
	{
		String CommandName = "initCrypto";
		byte[] pbste0 = { 4 };
		// These calls are only allowed while the state machine is in state 4.
		if (m_secureState.neitherOfStates(pbste0, (byte) pbste0.length))
		{
			throw new HsdException(1003, CommandName + " operation state invalid");
		}
		try
		{
			isConnectTimeout();
		}
		catch (HsdException iTimeOut)
		{
			throw new HsdException(1012, CommandName + " ConnectTimeout");
		}
		try
		{
			isSessionTimeout();
		}
		catch (HsdException sTimeOut)
		{
			throw new HsdException(1013, CommandName + " SessionTimeout");
		}
		// A session id mismatch reuses code 1013, the same as a session timeout, so callers cannot
		// tell the two apart by code.
		if (m_session_id != sessionId)
		{
			throw new HsdException(1013, CommandName + " sessionId error");
		}
		// Partition 0 means none is selected; no keystore or crypto call is made until one is.
		if (m_current_partition == 0)
		{
			throw new HsdException(10001, CommandName + " not select partition");
		}
		// map the algorithm name to the firmware algorithm code
		byte Algorithm = 0;
		// AES128 and AES256 both map to code 0. Only the key length passed to the firmware below
		// tells them apart.
		if ("AES128".equals(cryptoParam.getAlgorithm()))
		{
			Algorithm = 0;
		}
		else if ("AES256".equals(cryptoParam.getAlgorithm()))
		{
			Algorithm = 0;
		}
		else if ("TDES-3key".equals(cryptoParam.getAlgorithm()))
		{
			Algorithm = 2;
		}
		else if ("DES".equals(cryptoParam.getAlgorithm()))
		{
			Algorithm = 1;
		}
		else if("RSA1024".equals(cryptoParam.getAlgorithm()))
		{
			Algorithm = (byte) 0x03;
		}
		else
		{
			throw new CryptoException(4001, CommandName + " argu algorithm name invalid");
		}
		byte CipherMode = 0;
		// Only cipher modes 1, 2 and 7 are accepted; each is translated to the firmware's own
		// code.
		if (1 == cryptoParam.getCipherMode())
		{
			CipherMode = 6;
		}
		else if (2 == cryptoParam.getCipherMode())
		{
			CipherMode = 5;
		}
		else if (7 == cryptoParam.getCipherMode())
		{
			CipherMode = 9;
		}
		else
		{
			throw new CryptoException(4002, CommandName + " argu cipherMode invalid");
		}
		byte PaddingMode = 0;
		if (1 == cryptoParam.getPaddingMode())
		{
			PaddingMode = 11;
		}
		else if (2 == cryptoParam.getPaddingMode())
		{
			PaddingMode = 12;
		}
		else if (3 == cryptoParam.getPaddingMode())
		{
			PaddingMode = 13;
		}
		else
		{
			// An invalid padding mode reuses 4002, the code used for an invalid cipher mode and
			// key length.
			throw new CryptoException(4002, CommandName + " argu PaddingMode invalid");
		}
		// Key length must match the algorithm exactly: 128, 256, 192 (TDES-3key) or 64 (DES).
		// RSA1024 has no length rule here.
		if ("AES128".equals(cryptoParam.getAlgorithm()))
		{
			if (cryptoParam.getKeyLength() != 128)
			{
				throw new CryptoException(4002, CommandName + " argu AES128 keyLength invalid");
			}
		}
		if ("AES256".equals(cryptoParam.getAlgorithm()))
		{
			if (cryptoParam.getKeyLength() != 256)
			{
				throw new CryptoException(4002, CommandName + " argu AES256 keyLength invalid");
			}
		}
		if ("TDES-3key".equals(cryptoParam.getAlgorithm()))
		{
			if (cryptoParam.getKeyLength() != 192)
			{
				throw new CryptoException(4002, CommandName + " argu TDES keyLength invalid");
			}
		}
		if ("DES".equals(cryptoParam.getAlgorithm()))
		{
			if (cryptoParam.getKeyLength() != 64)
			{
				throw new CryptoException(4002, CommandName + " argu DES keyLength invalid");
			}
		}
		// These are written before the firmware calls, so they hold the new settings even if
		// disabling or enabling fails below.
		m_secureAccess.m_pbCryptoInfo[0] = Algorithm;
		m_secureAccess.m_pbCryptoInfo[1] = CipherMode;
		m_secureAccess.m_pbCryptoInfo[2] = PaddingMode;
		m_secureAccess.m_CryptokeyLength =  cryptoParam.getKeyLength();
		try
		{
			// turn off an already active crypto mode first
			if (m_isCryptoEnable == true)
			{
				switchCryptoModuleMode((byte) 3, (byte) 0, (byte) 0, (byte) 0, 0, m_secureAccess.m_cryptoChannel);
				// The flag is cleared only after the firmware accepts the disable. If the disable
				// throws, the flag stays true and the method fails with 1001.
				m_isCryptoEnable = false;
			}
		}
		catch (HsdException ex)
		{
			throw new HsdException(1001, CommandName + " disable autocrypto fail ex= " + ex.toString());
		}
		try
		{
			// Enabling always uses channel 0, while disabling passes
			// m_secureAccess.m_cryptoChannel.
			switchCryptoModuleMode((byte) 0, Algorithm, CipherMode, PaddingMode, cryptoParam.getKeyLength(), (byte) 0);
		}
		catch (HsdException x5)
		{
			throw new HsdException(1001, CommandName + " f5 ex= " + x5.toString());
		}
		// The flag is set only after enabling succeeds. updateSessionInfo runs only on full
		// success.
		m_isCryptoEnable = true;
		updateSessionInfo();
	}
	/**
	 * Turns off crypto mode on the card whether or not m_isCryptoEnable is set. The flag is
	 * cleared only if the firmware call succeeds.
	 */
	@Override
	 public void finalCrypto(long sessionId) throws HsdException
	{
		String CommandName = "finalCrypto";
		byte[] pbste0 = { 4 };
		if (m_secureState.neitherOfStates(pbste0, (byte) pbste0.length))
		{
			throw new HsdException(1003, CommandName + " operation state invalid");
		}
		try
		{
			isConnectTimeout();
		}
		catch (HsdException iTimeOut)
		{
			throw new HsdException(1012, CommandName + " ConnectTimeout");
		}

		try
		{
			isSessionTimeout();
		}
		catch (HsdException sTimeOut)
		{
			throw new HsdException(1013, CommandName + " SessionTimeout");
		}

		if (m_session_id != sessionId)
		{
			throw new HsdException(1013, CommandName + " sessionId error");
		}

		if (m_current_partition == 0)
		{
			throw new HsdException(10001, CommandName + " not select partition");
		}

		try
		{
			switchCryptoModuleMode((byte) 3, (byte) 0, (byte) 0, (byte) 0, 0, m_secureAccess.m_cryptoChannel);
		}
		catch (HsdException x5)
		{
			throw new HsdException(1001, CommandName + " f5 ex= " + x5.toString());
		}
		m_isCryptoEnable = false;
		updateSessionInfo();
	}

	@Override
	 public com.ecom.xhsd3.VersionInfo getApiVersion()
	{
		// Reports API version 2.21 as fixed constants; nothing is read from the card.
		String productName = "XCard SDK";
		int majorVersion = 2;
		int minorVersion = 21;
		String vendor = "Midavan";
		String vendorUrl = "";
		com.ecom.xhsd3.VersionInfo vi = new com.ecom.xhsd3.VersionInfo(productName, majorVersion, minorVersion, vendor,
				vendorUrl);
		return vi;
	}
	/**
	 * Errors are only logged. On failure the arrays keep their zero defaults, so the result is
	 * version 0.0 and no exception is thrown.
	 */
	@Override
	 public com.ecom.xhsd3.VersionInfo getFirmwareVersion()
	{
		int[] fwVersion = new int[2];
		int[] spVersion = new int[2];
		try
		{
			// open the tunnel only for this query when not yet initialised
			if (m_isInited == false)
			{
				m_gti.open(m_whitelist, m_dwSDKType, m_strAppPath);
				if (m_fwcmd == null)
				{
					// Created lazily and kept, so later calls reuse the same FirmwareCommand.
					m_fwcmd = new FirmwareCommand(this);
				}
			}
			m_fwcmd.GetFirmwareVersion(fwVersion, spVersion);
			if (m_isInited == false)
			{
				m_gti.close();
			}
		}
		catch (MidavanTunnelException ex)
		{
			String strErrMsg = ex.getMessage();
			Log.d(TAG, "getFirmwareVersion MidavanTunnelException: " + strErrMsg);
		}
		catch (HsdException ex)
		{
			String strErrMsg = ex.getMessage();
			Log.d(TAG, "getFirmwareVersion HsdException: " + strErrMsg);
		}
		String productName = "XCard Firmware";
		int majorVersion = fwVersion[0];
		int minorVersion = spVersion[0];
		String vendor = "Midavan";
		String vendorUrl = "";
		com.ecom.xhsd3.VersionInfo vi = new com.ecom.xhsd3.VersionInfo(productName, majorVersion, minorVersion, vendor,
				vendorUrl);
		return vi;
	}
	/**
	 * Has the card generate a key under a caller-chosen keyId (mode 2, no key value). An id that
	 * already exists is rejected with 1021 before anything is written.
	 */
	@Override
	 public void persoGenKey(long sessionId, String keyId, KeyAttribute cpm, byte[] iv)
			throws CryptoException, HsdException
	{
		String CommandName = "persoGenKey";
		String Func_id = "I001";
		byte[] pbste0 = new byte[1];
		pbste0[0] = 4;
		if (m_secureState.neitherOfStates(pbste0, (byte) pbste0.length))
		{
			throw new HsdException(1003, CommandName + " " + Func_id + " operation state invalid");
		}
		try
		{
			isConnectTimeout();
		}
		catch (HsdException iTimeOut)
		{
			throw new HsdException(1012, CommandName + " " + Func_id + " ConnectTimeout");
		}
		try
		{
			isSessionTimeout();
		}
		catch (HsdException sTimeOut)
		{
			throw new HsdException(1013, CommandName + " " + Func_id + " SessionTimeout");
		}

		if (m_session_id != sessionId)
		{
			throw new HsdException(1013, CommandName + " " + Func_id + " sessionId error");
		}

		if (m_current_partition == 0)
		{
			throw new HsdException(10001, CommandName + " " + Func_id + " not select partition");
		}


		// On a permission failure the session is ended and the state machine moved to 2. If that
		// move fails, the caller gets -8 instead of 1014, but the session has still been ended.
		if (Authenticate_AuthorizationTable(Func_id, keyId, m_current_role) == false)
		{
			ChangeStateToendSession();
			if (m_secureState.transitState(2) == false)
			{
				throw new HsdException(-8, CommandName + " " + Func_id + " f0 transitState fail");
			}
			else
			{
				throw new HsdException(1014, CommandName + " " + Func_id + " Authenticate AuthorizationTable permission denied");
			}
		}
		boolean ret = false;
		// Keys are looked up per partition, so the same keyId may exist in another partition.
		ret = m_fwcmd.QueryKeyStoreEntry(m_current_partition, keyId);
		if (ret == true)
		{
			throw new HsdException(1021, CommandName + " " + Func_id + " KeyId: " + keyId + " exist");
		}
		// The 128-byte buffer is filled from the partition default only when iv is null. A
		// caller-supplied iv is passed through as given.
		byte[] byIV = new byte[128];
		if (iv == null)
		{
			m_fwcmd.GetDefaultIV(m_current_partition, byIV, byIV.length);
		}
		try
		{
			if (iv == null)
			{
				m_fwcmd.WriteKeyStoreEntryWithKeyId(m_current_partition, m_current_role, keyId, cpm, (byte[]) null,
						byIV, (byte) 2);
			}
			else
			{
				m_fwcmd.WriteKeyStoreEntryWithKeyId(m_current_partition, m_current_role, keyId, cpm, (byte[]) null, iv,
						(byte) 2);
			}
		}
		catch (HsdException ex)
		{
			// Codes 1024, 4001 and 4002 reach the caller unchanged. Any other HsdException, and
			// any other Exception including runtime ones, is wrapped as 1001 with the original
			// text.
			if (ex.getCode() == 1024)
			{
				throw ex;
			}
			else if ((ex.getCode() == 4001) || (ex.getCode() == 4002))
			{
				throw ex;
			}
			else
			{
				throw new HsdException(1001, CommandName + " " + Func_id + " f5 ex= " + ex.toString());
			}
		}
		catch (Exception ex)
		{
			throw new HsdException(1001, CommandName + " " + Func_id + " f5 ex= " + ex.toString());
		}
		updateSessionInfo();
	}
	/**
	 * Like the keyId variant, but the card assigns the id and returns it. There is no existence
	 * check, and authorization is checked with a null object id.
	 */
	@Override
	 public String persoGenKey(long sessionId, KeyAttribute cpm, byte[] iv) throws CryptoException, HsdException
	{
		String CommandName = "persoGenKey";
		String Func_id = "I002";
		byte[] pbste0 = new byte[1];
		pbste0[0] = 4;
		if (m_secureState.neitherOfStates(pbste0, (byte) pbste0.length))
		{
			throw new HsdException(1003, CommandName + " " + Func_id + " operation state invalid");
		}
		try
		{
			isConnectTimeout();
		}
		catch (HsdException iTimeOut)
		{
			throw new HsdException(1012, CommandName + " " + Func_id + " ConnectTimeout");
		}
		try
		{
			isSessionTimeout();
		}
		catch (HsdException sTimeOut)
		{
			throw new HsdException(1013, CommandName + " " + Func_id + " SessionTimeout");
		}

		if (m_session_id != sessionId)
		{
			throw new HsdException(1013, CommandName + " " + Func_id + " sessionId error");
		}

		if (m_current_partition == 0)
		{
			throw new HsdException(10001, CommandName + " " + Func_id + " not select partition");
		}


		if (Authenticate_AuthorizationTable(Func_id, null, m_current_role) == false)
		{
			ChangeStateToendSession();
			if (m_secureState.transitState(2) == false)
			{
				throw new HsdException(-8, CommandName + " " + Func_id + " f0 transitState fail");
			}
			else
			{
				throw new HsdException(1014, CommandName + " " + Func_id + " Authenticate AuthorizationTable permission denied");
			}
		}
		byte[] byIV = new byte[128];
		if (iv == null)
		{
			m_fwcmd.GetDefaultIV(m_current_partition, byIV, byIV.length);
		}
		String AutoKeyId ="";
		try
		{
			if (iv == null)
			{
				AutoKeyId = m_fwcmd.WriteKeyStoreEntryAutoGenKeyId(m_current_partition, m_current_role, cpm,
						(byte[]) null, byIV, (byte) 2);
			}
			else
			{
				AutoKeyId = m_fwcmd.WriteKeyStoreEntryAutoGenKeyId(m_current_partition, m_current_role, cpm,
						(byte[]) null, iv, (byte) 2);
			}
		}
		catch (HsdException ex)
		{
			if (ex.getCode() == 1024)
			{
				throw ex;
			}
			else if ((ex.getCode() == 4001) || (ex.getCode() == 4002))
			{
				throw ex;
			}
			else
			{
				throw new HsdException(1001, CommandName + " " + Func_id + " f5 ex= " + ex.toString());
			}
		}
		catch (Exception ex)
		{
			throw new HsdException(1001, CommandName + " " + Func_id + " f5 ex= " + ex.toString());
		}
		updateSessionInfo();
		return AutoKeyId;
	}
	/**
	 * Imports keyValue under a caller-chosen keyId (mode 3). Duplicate ids are rejected with 1021
	 * before writing.
	 */
	@Override
	 public void persoImportKey(long sessionId, String keyId, KeyAttribute cpm, byte[] keyValue, byte[] iv)
			throws CryptoException, HsdException
	{
		String CommandName = "persoImportKey";
		String Func_id = "I011";
		byte[] pbste0 = new byte[1];
		pbste0[0] = 4;
		if (m_secureState.neitherOfStates(pbste0, (byte) pbste0.length))
		{
			throw new HsdException(1003, CommandName + " " + Func_id + " operation state invalid");
		}
		try
		{
			isConnectTimeout();
		}
		catch (HsdException iTimeOut)
		{
			throw new HsdException(1012, CommandName + " " + Func_id + " ConnectTimeout");
		}
		try
		{
			isSessionTimeout();
		}
		catch (HsdException sTimeOut)
		{
			throw new HsdException(1013, CommandName + " " + Func_id + " SessionTimeout");
		}
		if (m_session_id != sessionId)
		{
			throw new HsdException(1013, CommandName + " " + Func_id + " sessionId error");
		}

		if (m_current_partition == 0)
		{
			throw new HsdException(10001, CommandName + " " + Func_id + " not select partition");
		}

		if (Authenticate_AuthorizationTable(Func_id, keyId, m_current_role) == false)
		{
			ChangeStateToendSession();
			if (m_secureState.transitState(2) == false)
			{
				throw new HsdException(-8, CommandName + " " + Func_id + " f0 transitState fail");
			}
			else
			{
				throw new HsdException(1014, CommandName + " " + Func_id + " Authenticate AuthorizationTable permission denied");
			}
		}
		boolean ret = false;
		ret = m_fwcmd.QueryKeyStoreEntry(m_current_partition, keyId);
		if (ret == true)
		{
			throw new HsdException(1021, CommandName + " " + Func_id + " KeyId: " + keyId + " exist");
		}
		byte[] byIV = new byte[128];
		if (iv == null)
		{
			m_fwcmd.GetDefaultIV(m_current_partition, byIV, byIV.length);
		}
		try
		{
			if (iv == null)
			{
				m_fwcmd.WriteKeyStoreEntryWithKeyId(m_current_partition, m_current_role, keyId, cpm, keyValue, byIV,
						(byte) 3);
			}
			else
			{
				m_fwcmd.WriteKeyStoreEntryWithKeyId(m_current_partition, m_current_role, keyId, cpm, keyValue, iv,
						(byte) 3);
			}
		}
		catch (HsdException ex)
		{
			if (ex.getCode() == 1024)
			{
				throw ex;
			}
			else if ((ex.getCode() == 4001) || (ex.getCode() == 4002))
			{
				throw ex;
			}
			else
			{
				throw new HsdException(1001, CommandName + " " + Func_id + " f5 ex= " + ex.toString());
			}
		}
		catch (Exception ex)
		{
			throw new HsdException(1001, CommandName + " " + Func_id + " f5 ex= " + ex.toString());
		}
		updateSessionInfo();
	}
	/**
	 * Imports keyValue and returns the id the card assigns (mode 3). Authorization is checked with
	 * a null object id and no duplicate check is made.
	 */
	@Override
	 public String persoImportKey(long sessionId, KeyAttribute cpm, byte[] keyValue, byte[] iv) throws CryptoException, HsdException
	{
		String CommandName = "persoImportKey";
		String Func_id = "I012";
		byte[] pbste0 = new byte[1];
		pbste0[0] = 4;
		if (m_secureState.neitherOfStates(pbste0, (byte) pbste0.length))
		{
			throw new HsdException(1003, CommandName + " " + Func_id + " operation state invalid");
		}
		try
		{
			isConnectTimeout();
		}
		catch (HsdException iTimeOut)
		{
			throw new HsdException(1012, CommandName + " " + Func_id + " ConnectTimeout");
		}
		try
		{
			isSessionTimeout();
		}
		catch (HsdException sTimeOut)
		{
			throw new HsdException(1013, CommandName + " " + Func_id + " SessionTimeout");
		}
		if (m_session_id != sessionId)
		{
			throw new HsdException(1013, CommandName + " " + Func_id + " sessionId error");
		}
		if (m_current_partition == 0)
		{
			throw new HsdException(10001, CommandName + " " + Func_id + " not select partition");
		}
		if (Authenticate_AuthorizationTable(Func_id, null, m_current_role) == false)
		{
			ChangeStateToendSession();
			if (m_secureState.transitState(2) == false)
			{
				throw new HsdException(-8, CommandName + " " + Func_id + " f0 transitState fail");
			}
			else
			{
				throw new HsdException(1014, CommandName + " " + Func_id + " Authenticate AuthorizationTable permission denied");
			}
		}
		byte[] byIV = new byte[128];
		if (iv == null)
		{
			m_fwcmd.GetDefaultIV(m_current_partition, byIV, byIV.length);
		}
		String AutoKeyId ="";
		try
		{
			if (iv == null)
			{
				AutoKeyId = m_fwcmd.WriteKeyStoreEntryAutoGenKeyId(m_current_partition, m_current_role, cpm, keyValue,
						byIV, (byte) 3);
			}
			else
			{
				AutoKeyId = m_fwcmd.WriteKeyStoreEntryAutoGenKeyId(m_current_partition, m_current_role, cpm, keyValue,
						iv, (byte) 3);
			}
		}
		catch (HsdException ex)
		{
			if (ex.getCode() == 1024)
			{
				throw ex;
			}
			else if ((ex.getCode() == 4001) || (ex.getCode() == 4002))
			{
				throw ex;
			}
			else
			{
				throw new HsdException(1001, CommandName + " " + Func_id + " f5 ex= " + ex.toString());
			}
		}
		catch (Exception ex)
		{
			throw new HsdException(1001, CommandName + " " + Func_id + " f5 ex= " + ex.toString());
		}
		updateSessionInfo();
		return AutoKeyId;
	}
	/**
	 * Writes a new parameter into the current partition. The parameter name serves as the
	 * authorization object id and as the duplicate key.
	 */
	@Override
	 public void persoAddParam(long sessionId, Parameter param) throws HsdException
	{
		String CommandName = "persoAddParam";
		String Func_id = "I021";
		byte[] pbste0 = { 4 };
		if (m_secureState.neitherOfStates(pbste0, (byte) pbste0.length))
		{
			throw new HsdException(1003, CommandName + " " + Func_id + " operation state invalid");
		}
		try
		{
			isConnectTimeout();
		}
		catch (HsdException iTimeOut)
		{
			throw new HsdException(1012, CommandName + " " + Func_id + " ConnectTimeout");
		}
		try
		{
			isSessionTimeout();
		}
		catch (HsdException sTimeOut)
		{
			throw new HsdException(1013, CommandName + " " + Func_id + " SessionTimeout");
		}

		if (m_session_id != sessionId)
		{
			throw new HsdException(1013, CommandName + " " + Func_id + " sessionId error");
		}
		if (m_current_partition == 0)
		{
			throw new HsdException(10001, CommandName + " " + Func_id + " not select partition");
		}
		if (Authenticate_AuthorizationTable(Func_id, param.getName(), m_current_role) == false)
		{
			ChangeStateToendSession();
			if (m_secureState.transitState(2) == false)
			{
				throw new HsdException(-8, CommandName + " " + Func_id + " f0 transitState fail");
			}
			else
			{
				throw new HsdException(1014, CommandName + " " + Func_id + " Authenticate AuthorizationTable permission denied");
			}
		}
		boolean ret = false;
		// Parameter names are looked up per partition; an existing name fails with 1021.
		ret = m_fwcmd.QuerySpecificParameterEntry(m_current_partition, param.getName());
		if (ret == true)
		{
			throw new HsdException(1021, CommandName + " " + Func_id + " param name: " + param.getName() + " exist");
		}

		// in auto crypto mode the parameter must be encrypted and base64 typed, otherwise neither
		if (m_isCryptoEnable == true)
		{
			// The encrypted flag is checked first (10004), then the "b64/" marker in the type
			// (10005). Both must match the current crypto state, in either direction.
			if (param.isEncrypted() == false)
			{
				throw new HsdException(10004, CommandName + " " + Func_id + " autoCryptoMode encrypted was false ");
			}
			else if (param.getParamType().indexOf("b64/") < 0)
			{
				throw new HsdException(10005, CommandName + " " + Func_id + " autoCryptoMode pType has no b64/");
			}
		}
		else
		{
			if (param.isEncrypted() == true)
			{
				throw new HsdException(10004, CommandName + " " + Func_id + " not autoCryptoMode encrypted was true ");
			}
			else if (-1 != param.getParamType().indexOf("b64/"))
			{
				throw new HsdException(10005, CommandName + " " + Func_id + " not autoCryptoMode pType has b64/");
			}
		}
		try
		{
			m_fwcmd.WriteParameterEntry(m_current_partition, m_current_role, param);
		}
		catch (HsdException e1)
		{
			// Only 1025 reaches the caller unchanged. Every other failure is wrapped as 1001.
			if (e1.getCode() == 1025)
			{
				throw e1;
			}
			else
			{
				throw new HsdException(1001, CommandName + " " + Func_id + " f5 ex= " + e1.toString());
			}
		}
		catch (Exception ex)
		{
			throw new HsdException(1001, CommandName + " " + Func_id + " f5 ex= " + ex.toString());
		}
		updateSessionInfo();
	}
}
