/*
 * Calls a SOAP 1.1 web method in the background to fetch a new message for an app and language,
 * then announces the reply with a broadcast. doInBackground builds and sends the request with
 * ksoap2 and stores the reply text in a static field. onPostExecute, which runs on the UI thread,
 * puts that field into a broadcast Intent under the extra "result", using the action given to the
 * constructor.
 */
package com.selvilia.oteklibrary2;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class GetNewMessageTask extends AsyncTask<String, Void, String> {

	private static final String TAG = "GetNewMessageTask";
	
	public static final String NAMESPACE = "http://tempuri.org/";
	public static final String METHOD_NAME = "GetPlayNewMessage";
	public static final String SOAP_ACTION = "http://tempuri.org/GetPlayNewMessage";
	
	private Context mContext;
	private String mAction;
	private String mURL;
	
    /**
     * Static, so the value is shared by all instances; the broadcast carries whatever was last
     * written here, and an empty string after a failed call.
     */
    public static String m_sACTION_GET_MESSAGES_CALLBACK_RESULT = "";

	public GetNewMessageTask(Context context, String action, String url) {
        mContext = context;
        mAction = action;
        mURL = url;
    }
	
	@Override
    protected void onPreExecute() {
    }
	
    @Override
	protected String doInBackground(String... params) {
         
         String result = "";
         
         try {
             
        	 SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
             
             PropertyInfo propertyInfo = new PropertyInfo();
             propertyInfo.setName("AppID");
             propertyInfo.setValue(params[0]);
             propertyInfo.setType(String.class);
             request.addProperty(propertyInfo);
             
             propertyInfo = new PropertyInfo();
             propertyInfo.setName("Language");
             propertyInfo.setValue(params[1]);
             propertyInfo.setType(String.class);
             request.addProperty(propertyInfo);
             
             SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                     SoapEnvelope.VER11);
             // Turns on ksoap2's .NET-style serialization of the request.
             envelope.dotNet = true;
             envelope.setOutputSoapObject(request);
             
             HttpTransportSE androidHttpTransport = new HttpTransportSE(mURL);
             
             androidHttpTransport.call(SOAP_ACTION, envelope);
             
             // The reply must be a single primitive value; any other response type fails the cast
             // and, like a network error, is caught and leaves the result empty.
             SoapPrimitive  resultsRequestSOAP = (SoapPrimitive) envelope.getResponse();
             
             result = resultsRequestSOAP.toString();
             
        } catch (Exception e) {              
			e.printStackTrace();
		}
        
        m_sACTION_GET_MESSAGES_CALLBACK_RESULT = result;
        
        // The returned value is a constant that onPostExecute ignores; the real result travels
        // through the static field.
        return "0";
	}

    @Override
    protected void onPostExecute(String result) {
		Intent intent = new Intent(mAction);
		intent.putExtra("result", m_sACTION_GET_MESSAGES_CALLBACK_RESULT);
		mContext.sendBroadcast(intent);
    }	
}
