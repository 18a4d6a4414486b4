/*
 * Calls two operations of a SOAP 1.1 web service through ksoap2 and turns each reply into an
 * XModeResult. Each method builds a request under the shared namespace and adds its arguments as
 * named properties in a fixed order. It then wraps the request in an envelope that uses the stored
 * .NET flag, posts it to the stored endpoint with the stored timeout, and passes the response body
 * to XModeResult.getInstance_2. Nothing changes after construction, so calls share only those
 * three values and need no set order.
 */
package tw.com.norneria.APPVerifyService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class IXModeOperationServiceStub {

   /**
    * Serves as the request element's namespace and, with the operation name appended, as the
    * SOAPAction value; for example, the namespace followed by RequestXAC_N.
    */
   private static final String targetNamespace =
      "http://norneria.com.tw/APPVerifyService/";

   /**
    * Private, so every instance must be built with an endpoint, a flag and a timeout.
    */
   private IXModeOperationServiceStub() {
      super();
   }

   private String _endPoint;
   private boolean _isDotNet;
   private int _timeout;

   /**
    * Constructeur standard.
 * @param _endPoint 
 * @param _isDotNet 
    */
   public IXModeOperationServiceStub(String _endPoint,boolean _isDotNet,int timeoutvalue) {
      this._endPoint = _endPoint;
      this._isDotNet=_isDotNet;
      this._timeout=timeoutvalue;
      
   }

   /**
    * Sends RequestXAC_N without a session and returns null when getResponse yields null; transport
    * errors and SOAP faults propagate as exceptions.
    */
   public XModeResult requestXAC_N (
      int xKeyID       ,
      String outBankID       ,
      String xVector       ) throws Exception{
      String method_name = "RequestXAC_N";
      String soapAction = targetNamespace + method_name;
      SoapObject soapReq = new SoapObject(targetNamespace, method_name);

      {
      PropertyInfo pi = new PropertyInfo();
      pi.setName("xKeyID");
      // Sent as a decimal string with no declared type, so 42 becomes "42".
      pi.setValue(Integer.toString(xKeyID));
      soapReq.addProperty(pi);
      }

      {
      PropertyInfo pi = new PropertyInfo();
      pi.setName("outBankID");
      pi.setType(String.class);
      pi.setValue(outBankID);
      soapReq.addProperty(pi);
      }

      {
      PropertyInfo pi = new PropertyInfo();
      pi.setName("xVector");
      pi.setType(String.class);
      pi.setValue(xVector);
      soapReq.addProperty(pi);
      }


      SoapSerializationEnvelope envelope =
         new SoapSerializationEnvelope(SoapEnvelope.VER11);

      envelope.dotNet = _isDotNet;
      envelope.setOutputSoapObject(soapReq);
      HttpTransportSE androidHttpTransport = new HttpTransportSE(_endPoint,_timeout);
      androidHttpTransport.call(soapAction, envelope);

      {
      
      // The cast throws ClassCastException if the service answers with a primitive value instead
      // of a structure.
      SoapObject reotObj = (SoapObject)envelope.getResponse();
		if (reotObj == null) return null;
		return XModeResult.getInstance_2(reotObj);
      }
   }

   /**
    * Works like requestXAC_N but sends the session first; sessionId must not be null, because its
    * toSoapObject is called unconditionally.
    */
   public XModeResult requestXAC (
      SessionID sessionId       ,
      int xKeyID       ,
      String outBankID       ,
      String xVector       ) throws Exception{
      String method_name = "RequestXAC";
      String soapAction = targetNamespace + method_name;
      SoapObject soapReq = new SoapObject(targetNamespace, method_name);

      {
      PropertyInfo pi = new PropertyInfo();
      pi.setName("sessionId");
      // The session is sent as a nested SessionID element that carries its Id.
      pi.setValue(sessionId.toSoapObject());
      soapReq.addProperty(pi);
      }

      {
      PropertyInfo pi = new PropertyInfo();
      pi.setName("xKeyID");
      pi.setValue(Integer.toString(xKeyID));
      soapReq.addProperty(pi);
      }

      {
      PropertyInfo pi = new PropertyInfo();
      pi.setName("outBankID");
      pi.setType(String.class);
      pi.setValue(outBankID);
      soapReq.addProperty(pi);
      }

      {
      PropertyInfo pi = new PropertyInfo();
      pi.setName("xVector");
      pi.setType(String.class);
      pi.setValue(xVector);
      soapReq.addProperty(pi);
      }


      SoapSerializationEnvelope envelope =
         new SoapSerializationEnvelope(SoapEnvelope.VER11);

      envelope.dotNet = _isDotNet;
      envelope.setOutputSoapObject(soapReq);
      HttpTransportSE androidHttpTransport = new HttpTransportSE(_endPoint,_timeout);
      androidHttpTransport.call(soapAction, envelope);

      {
      
      SoapObject reotObj = (SoapObject)envelope.getResponse();
		if (reotObj == null) return null;
		return XModeResult.getInstance_2(reotObj);
      }
   }

}
