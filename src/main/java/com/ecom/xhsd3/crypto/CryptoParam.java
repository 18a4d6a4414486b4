package com.ecom.xhsd3.crypto;

/**
 * Holds cipher settings as plain values. Nothing is checked when fields are set, so any int or a
 * null algorithm can be stored.
 */
public class CryptoParam {
    private String	algorithm	= null;
    /**
     * Starts at 0, which equals CipherMode.DEFAULT.
     */
    private int		cipherMode	= 0;
    /**
     * Starts at 0, which matches no PaddingMode constant.
     */
    private int		paddingMode	= 0;
    private int		keyLength	= 0;


    public CryptoParam() {
        super();
    }

    public CryptoParam(String algorithm, int cipherMode, int paddingMode, int keyLength) {
        // Calls the no-arg constructor first so every field starts at its default before the
        // arguments overwrite it.
        this();

        this.algorithm	= algorithm;
        this.cipherMode	= cipherMode;
        this.paddingMode= paddingMode;
        this.keyLength	= keyLength;
    }


    /**
     * @return the algorithm
     */
    public String getAlgorithm() {
        return algorithm;
    }


    /**
     * @param algorithm the algorithm to set
     */
    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }


    /**
     * @return the cipherMode
     */
    public int getCipherMode() {
        return cipherMode;
    }


    /**
     * @param cipherMode the cipherMode to set
     */
    public void setCipherMode(int cipherMode) {
        this.cipherMode = cipherMode;
    }


    /**
     * @return the paddingMode
     */
    public int getPaddingMode() {
        return paddingMode;
    }


    /**
     * @param paddingMode the paddingMode to set
     */
    public void setPaddingMode(int paddingMode) {
        this.paddingMode = paddingMode;
    }


    /**
     * @return the keyLength
     */
    public int getKeyLength() {
        return keyLength;
    }


    /**
     * @param keyLength the keyLength to set
     */
    public void setKeyLength(int keyLength) {
        this.keyLength = keyLength;
    }

}
