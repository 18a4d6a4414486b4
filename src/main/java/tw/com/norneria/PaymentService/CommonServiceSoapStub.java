/*
 * Calls the reqCaptcha operation of a SOAP 1.1 web service with ksoap2 and turns the reply into a
 * PaymentCaptchaResultInfo. Each instance holds the endpoint, the .NET encoding flag and the
 * timeout, and every call builds a fresh envelope and transport from them.
 */
package tw.com.norneria.PaymentService;

import com.ecom.ksoap2.HttpTransportSE;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

//ECOM webservice stub 類別
public class CommonServiceSoapStub
{
    	/** 命名空間 **/
        private static final String targetNamespace = "http://norneria.com.tw/PaymentService/";

        /**
         * Passed unchanged to HttpTransportSE on each call, with the endpoint as the first
         * argument.
         */
        private int _timeout;
	private String _endPoint;
        private boolean _isDotNet;
	
        /**
         * Being private, this constructor leaves the three-argument one as the only way to build a
         * stub from outside the class.
         */
        private CommonServiceSoapStub()
        {
        }

	public CommonServiceSoapStub(String endPoint, boolean isDotNet, int timeoutvalue)
	{
                this._endPoint = endPoint;
                this._isDotNet = isDotNet;
                this._timeout = timeoutvalue;
	}

        // reqCaptcha
        public PaymentCaptchaResultInfo reqCaptcha(SessionID sessionId) throws Exception
        {
                String methodName = "reqCaptcha";
                // The SOAP action is the namespace with the method name appended, so it always
                // ends in reqCaptcha.
                String soapAction = targetNamespace + methodName;
                
                SoapObject rpc = new SoapObject(targetNamespace, methodName);

                PropertyInfo sessionIdProperty = new PropertyInfo();
                sessionIdProperty.setName("sessionId");
                // The session id travels as a nested SoapObject; a null sessionId throws
                // NullPointerException here, before any request is sent.
                sessionIdProperty.setValue(sessionId.toSoapObject());
                rpc.addProperty(sessionIdProperty);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                                SoapEnvelope.VER11);
                // The flag is set before the body is attached, so the envelope is serialized with
                // the style the caller chose.
                envelope.dotNet = this._isDotNet;
                envelope.setOutputSoapObject(rpc);

                HttpTransportSE androidHttp = new HttpTransportSE(this._endPoint, this._timeout);

                androidHttp.call(soapAction, envelope);
                // The response is cast to SoapObject, so a reply whose top-level value is not a
                // SoapObject ends in ClassCastException.
                SoapObject result = (SoapObject) envelope.getResponse();
                
                // A null response becomes a null result rather than an empty info object.
                return result == null ? null : PaymentCaptchaResultInfo.getInstance(result);
        }
}
