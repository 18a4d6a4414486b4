package ecom.common;

import ecom.thsr.valueobject.SyncParameterResult;

public class JsonOperation{
    //JSON字串讀取
    public String readJSONString(String jsonString){
      String cancelMsg = "";
      
      // Reads the second published message. Bad JSON or fewer than two entries return an
      // empty string instead.
      try{
         //轉換回傳資料，將字串的資料放入物件中
         SyncParameterResult oSyncParameterResult = SyncParameterResult.fromJSON(jsonString);
         //取回回傳字串
         cancelMsg = oSyncParameterResult.publishMessages[1].message;
      }catch(Exception e){
         System.out.println(e.toString());
         cancelMsg = "";
      }
          
      return cancelMsg;
    }
}
