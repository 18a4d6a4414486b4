/*
 * Message-digest contract: feed bytes through update, write the result at an offset with doFinal,
 * and call reset to start over.
 */
package com.midavan.sha;

public abstract interface Digest
{
  public abstract String getAlgorithmName();
  
  public abstract int getDigestSize();
  
  public abstract void update( byte in );
  
  public abstract void update( byte[] in, int inOff, int len );
  
  public abstract int doFinal( byte[] out, int outOff );
  
  public abstract void reset();
}
