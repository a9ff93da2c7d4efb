/*
 * Loads one image into an ImageView. It reads a cached file on external storage when one exists
 * and otherwise downloads the image. The constructor derives the file name with
 * AppUtility.getImageMD5 from the URL and creates the image directory. doInBackground decodes the
 * file or the network stream into the bmp field and returns a marker telling onPostExecute whether
 * the bitmap came from the network. onPostExecute saves downloaded bitmaps as PNG, adds the bitmap
 * to AppGlobal's store if it is absent, and shows it.
 */
package com.soltenix.hezuke.android.net;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ImageView;

import com.soltenix.hezuke.android.base.AppGlobal;
import com.soltenix.hezuke.android.base.AppUtility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 通过doInBackground获得图片，然后在onPostExecute()进行UI操作
 */
public class GetImageAsyncTask extends AsyncTask<String, Integer, String>
{
	private Context context = null;
	private ImageView imageView = null;
	private AppGlobal appGlobal = null;
	
	private Bitmap bmp = null;
	private String imgUrl = null;
	private String picName = null;
	private String headImgStr = null;
	public static final String STORE_NET_IMG = "Store_Image";

	public GetImageAsyncTask(ImageView imageView, String imgUrl,  Context context) 
	{
		this.context = context;
		this.imageView = imageView;
		// The context must be an Activity, because it is cast to reach the AppGlobal application
		// object; any other Context throws ClassCastException.
		appGlobal = (AppGlobal) ((Activity)context).getApplication();
		
		this.picName = AppUtility.getImageMD5(imgUrl);
		this.imgUrl = imgUrl;
		
		this.headImgStr = Environment.getExternalStorageDirectory().getAbsolutePath() + AppGlobal.IMAGE_PATH;
		
		File file = new File(headImgStr);
		if(!file.exists())
			file.mkdirs();
		
	}
	
	@Override
	protected String doInBackground(String... params) 
	{
		String fileName = headImgStr + "/" + picName;
		File imageFile = new File(fileName);
		URL url = null;
		
		if(imageFile.exists())
		{  // 图片已缓存在sd卡中
			bmp = BitmapFactory.decodeFile(fileName);
			// Returning OK rather than STORE_NET_IMG keeps onPostExecute from rewriting a file
			// that is already cached.
			return "OK";
		}
		else
		{
			try { 
				url = new URL(imgUrl);   
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
				// A malformed URL also returns OK with bmp still null, so onPostExecute neither
				// saves nor shows anything.
				return "OK";
			}
			
			// 从网络上获取图片
			try {
				HttpURLConnection conn = (HttpURLConnection)url.openConnection();   
				conn.connect();   
				InputStream is = conn.getInputStream();   
				bmp = BitmapFactory.decodeStream(is);   
				if(bmp != null)
				{
					appGlobal.putBitmp(picName, bmp);
				}
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}   
			
			// This marker is returned even when the download failed; onPostExecute checks bmp for
			// null before saving.
			return STORE_NET_IMG;
		}
	}

	@Override
	protected void onPostExecute(String result) 
	{
		// 把图片保存到SD卡中
		if(result.equals(STORE_NET_IMG) && bmp != null)
		{
			String fileName = headImgStr + "/" + picName;
			try {
				FileOutputStream out = new FileOutputStream(fileName);
				bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
				
				out.flush();
				out.close();
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if(bmp != null)
		{
			if(appGlobal.getBitmap(picName) == null)
				appGlobal.putBitmp(picName, bmp);
			imageView.setImageBitmap(bmp);
		}
		super.onPostExecute(result);
	}
}
