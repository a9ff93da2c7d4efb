/*
 * Posts a form to AppGlobal.SERVER_URL and returns the response body as a string. setTask must run
 * before execute. It fills postParams with the device id, the location, version 3.0, a timestamp
 * in seconds and a signature k, then appends the caller's extra pairs. doInBackground sends these
 * pairs form-encoded as UTF-8 with DefaultHttpClient.
 */
package com.soltenix.hezuke.android.net;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.soltenix.hezuke.android.base.AppGlobal;
import com.soltenix.hezuke.android.base.AppUtility;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class ServerAsyncTask extends AsyncTask<String, Integer, String>
{
	private AppGlobal appGlobal = null;
	private List<NameValuePair> postParams = null;
	
	/**
	 * 初始化网络操作
	 * @param act
	 * @param postHasp 附加的请求参数
	 */
	public void setTask(Activity act, HashMap<String, String> postHasp)
	{
		appGlobal = (AppGlobal) act.getApplication();
		double[] loc = AppGlobal.getLocation();
		postParams = new ArrayList<NameValuePair>();		  
		postParams.add(new BasicNameValuePair("device", appGlobal.getDevice()));
		
		postParams.add(new BasicNameValuePair("lat", loc[0] + ""));
		postParams.add(new BasicNameValuePair("lng", loc[1] + ""));
		
		Log.d("aa", loc[0]+","+loc[1]);
		
		postParams.add(new BasicNameValuePair("v", "3.0"));
		
		// Integer division turns milliseconds into whole seconds, e.g. 12345 ms becomes 12.
		String ts = System.currentTimeMillis() / 1000 + ""; 
		postParams.add(new BasicNameValuePair("ts", ts));
		
		// 请求签名
		String str = appGlobal.getDevice() + loc[0] + loc[1] + "3.0" + ts + "YOUR_API_SALT";
		// k is the MD5 of device, latitude, longitude, version and timestamp joined with a fixed
		// suffix, in exactly this order. Changing any signed value or the order therefore changes
		// the signature.
		String k = AppUtility.getMD5(str);
		postParams.add(new BasicNameValuePair("k", k));
		
		
		// Extra pairs come after the signed fields and are not covered by k; a key that repeats a
		// signed name such as lat is sent twice.
		Iterator<String> it = postHasp.keySet().iterator();
		while(it.hasNext())
		{
			String key = it.next();
			postParams.add(new BasicNameValuePair(key, postHasp.get(key)));
		}
		
	}

	@Override
	protected String doInBackground(String... params) 
	{
		String url = AppGlobal.SERVER_URL;
		String result = "";
		HttpPost httpPost = new HttpPost(url);  
		
		try 
		{
			// 表单提交的编码要使用utf-8
			httpPost.setEntity(new UrlEncodedFormEntity(postParams, "utf-8"));   
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
			
			if (200 == httpResponse.getStatusLine().getStatusCode()) 
			{     
				result = EntityUtils.toString(httpResponse.getEntity());
			} 
			else 
			{  
				// A non-200 status yields "error" followed by the code, e.g. error404, while any
				// caught exception leaves the empty string.
				result = "error" + httpResponse.getStatusLine().getStatusCode();  
			}  
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	
	
}
