/*
 * Adds getByteLength to Digest and leaves its meaning to implementers.
 */
package com.midavan.sha;

public abstract interface ExtendedDigest extends Digest
{
  public abstract int getByteLength();
}
