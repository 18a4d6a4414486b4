package ecom.apikey;

/**
 * Outcome of ApiKeyOperation.getVectorValue: a code from Codes, a message and the vector
 * (Base64), null on failure.
 */
public class VectorResult {
	private int resultCode;
	private String resultMessage;
	private String vectorValue;

	public VectorResult() {
	}

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public void setResultMessage(String resultMessage) {
		this.resultMessage = resultMessage;
	}

	public String getvectorValue() {
		return vectorValue;
	}

	public void setVectorValue(String vectorValue) {
		this.vectorValue = vectorValue;
	}
}
