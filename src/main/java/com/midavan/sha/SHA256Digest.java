/*
 * Adapts the JDK's SHA-256 MessageDigest to the ExtendedDigest interface. Bytes fed through either
 * update method build up in the single md instance, and doFinal takes the digest from it, which
 * also resets md for the next message.
 */
package com.midavan.sha;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256, backed by java.security.MessageDigest. doFinal writes the 32-byte digest and starts a
 * fresh message.
 */
public class SHA256Digest implements ExtendedDigest
{
  private static final int DIGEST_LENGTH = 32;
  /**
   * SHA-256 block size in bytes, reported by getByteLength; update and doFinal do not use it.
   */
  private static final int BYTE_LENGTH = 64;

  private final MessageDigest md;

  public SHA256Digest()
  {
    try
    {
      md = MessageDigest.getInstance("SHA-256");
    }
    catch (NoSuchAlgorithmException e)
    {
      throw new IllegalStateException(e);
    }
  }

  public String getAlgorithmName()
  {
    return "SHA-256";
  }

  public int getDigestSize()
  {
    return DIGEST_LENGTH;
  }

  public int getByteLength()
  {
    return BYTE_LENGTH;
  }

  public void update( byte in )
  {
    md.update(in);
  }

  public void update( byte[] in, int inOff, int len )
  {
    md.update(in, inOff, len);
  }

  public int doFinal( byte[] out, int outOff )
  {
    byte[] digest = md.digest();
    // out needs room for outOff + 32 bytes, or arraycopy throws IndexOutOfBoundsException after md
    // has already been reset and the message is lost.
    System.arraycopy(digest, 0, out, outOff, DIGEST_LENGTH);
    return DIGEST_LENGTH;
  }

  public void reset()
  {
    md.reset();
  }
}
