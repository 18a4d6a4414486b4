/*
 * Client for three payment service operations sent as SOAP 1.1 over HTTP with ksoap2. Each method
 * wraps a session ID and a request object, both converted through their toSoapObject, as named
 * properties of a request element in the target namespace. It then posts the request with the
 * matching SOAP action and turns the response SoapObject into a result through that result type's
 * static factory. Calls share only the endpoint, the .NET flag and the timeout, because each call
 * builds its own envelope and transport. Transport and SOAP errors propagate to the caller as
 * exceptions.
 */
package tw.com.norneria.PaymentService;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class PaymentServiceSoapStub {

 private String _endPoint;
 private boolean _isDotNet;
 private int _timeout;

 private final static String targetNamespace = "http://payments.example/PaymentService/";

 /**
  * Private, so no stub can be created without an endpoint.
  */
 private PaymentServiceSoapStub() {}

 /**
  * The timeout is handed to each HttpTransportSE, which ksoap2 treats as milliseconds.
  */
 public PaymentServiceSoapStub(String endPoint, boolean isDotNet, int timeoutvalue) {
  _endPoint = endPoint; _isDotNet = isDotNet; _timeout = timeoutvalue;
 }

 /**
  * A null sessionId or psrInfo throws NullPointerException when toSoapObject is called, before any
  * network traffic happens.
  */
 public  TransferServiceResult paymentTransfer(SessionID sessionId, PaymentTransferRequestInfo psrInfo) throws Exception {
  String methodName = "paymentTransfer";
  String soapAction = "http://payments.example/PaymentService/paymentTransfer";
  SoapObject request = new SoapObject(targetNamespace, methodName);

  PropertyInfo sessionId_property = new PropertyInfo();
  sessionId_property.setName("sessionId");
  sessionId_property.setValue(sessionId.toSoapObject());
  request.addProperty(sessionId_property);

  PropertyInfo psrInfo_property = new PropertyInfo();
  psrInfo_property.setName("psrInfo");
  psrInfo_property.setValue(psrInfo.toSoapObject());
  request.addProperty(psrInfo_property);

  SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
  // The dotNet setting changes how ksoap2 writes the request so that it matches what .NET-hosted
  // services expect.
  envelope.dotNet = _isDotNet;
  envelope.setOutputSoapObject(request);

  HttpTransportSE androidHttp = new HttpTransportSE(_endPoint, _timeout);
  // Blocks until the server replies or the timeout passes, and throws on I/O failure or a SOAP
  // fault.
  androidHttp.call(soapAction,envelope);

  // A response that is not a SoapObject fails this cast with ClassCastException. An empty response
  // returns null instead of a result.
  SoapObject response = (SoapObject) envelope.getResponse();
  return response == null ? null : TransferServiceResult.getInstance(response);
 }

 /**
  * Follows the same request and response path as paymentTransfer, carrying the request info under
  * the property name "rprInfo".
  */
 public  ReqPayResult reqPay(SessionID sessionId, ReqPayRequestInfo rprInfo) throws Exception {
  String methodName = "reqPay";
  String soapAction = "http://payments.example/PaymentService/reqPay";
  SoapObject request = new SoapObject(targetNamespace, methodName);

  PropertyInfo sessionId_property = new PropertyInfo();
  sessionId_property.setName("sessionId");
  sessionId_property.setValue(sessionId.toSoapObject());
  request.addProperty(sessionId_property);

  PropertyInfo rprInfo_property = new PropertyInfo();
  rprInfo_property.setName("rprInfo");
  rprInfo_property.setValue(rprInfo.toSoapObject());
  request.addProperty(rprInfo_property);

  SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
  envelope.dotNet = _isDotNet;
  envelope.setOutputSoapObject(request);

  HttpTransportSE androidHttp = new HttpTransportSE(_endPoint, _timeout);
  androidHttp.call(soapAction,envelope);

   SoapObject response = (SoapObject) envelope.getResponse();
  return response == null ? null : ReqPayResult.getInstance(response);
 }

 public  NewTransferServiceResult newPaymentTransfer(SessionID sessionId, NewPaymentTransferRequestInfo psrInfo) throws Exception {
  // The wire name is capitalized, unlike the Java method name, and it must match the operation
  // name on the service.
  String methodName = "NewPaymentTransfer";
  String soapAction = "http://payments.example/PaymentService/NewPaymentTransfer";
  SoapObject request = new SoapObject(targetNamespace, methodName);

  PropertyInfo sessionId_property = new PropertyInfo();
  sessionId_property.setName("sessionId");
  sessionId_property.setValue(sessionId.toSoapObject());
  request.addProperty(sessionId_property);

  PropertyInfo psrInfo_property = new PropertyInfo();
  psrInfo_property.setName("psrInfo");
  psrInfo_property.setValue(psrInfo.toSoapObject());
  request.addProperty(psrInfo_property);

  SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
  envelope.dotNet = _isDotNet;
  envelope.setOutputSoapObject(request);

  HttpTransportSE androidHttp = new HttpTransportSE(_endPoint, _timeout);
  androidHttp.call(soapAction,envelope);

   SoapObject response = (SoapObject) envelope.getResponse();
  // Unlike the other two methods, this response is converted through getInstance_2.
  return response == null ? null : NewTransferServiceResult.getInstance_2(response);
 }


}
