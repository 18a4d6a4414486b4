/*
 * Stores an endpoint, a .NET encoding flag and a timeout given at construction, and declares no
 * operations; the private constructor leaves the three-argument one as the only way to build it.
 */
package tw.com.norneria.APPVerifyService;

public class XModeOperationWSSoapStub{

   private static final String targetNamespace =
      "http://norneria.com.tw/APPVerifyService/";

   private XModeOperationWSSoapStub() {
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
   public XModeOperationWSSoapStub(String _endPoint,boolean _isDotNet,int timeoutvalue) {
      this._endPoint = _endPoint;
      this._isDotNet=_isDotNet;
      this._timeout=timeoutvalue;
      
   }

}
