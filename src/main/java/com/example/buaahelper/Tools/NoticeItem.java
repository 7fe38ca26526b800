/*
 * Builds a notice item from JSON and, on construction, starts three background downloads, one for
 * each image path under the keys pi1, pi2 and pi3. Each task fetches its path from a fixed server
 * base URL, decodes the bytes into a Bitmap and stores it in the field chosen by a slot tag. The
 * getters return null until a task finishes, and keep returning null if that download fails.
 */
package com.example.buaahelper.Tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeItem extends ListItem {

	/**
	 * Volatile because each image is written on an AsyncTask worker thread and read through the
	 * getters from other threads.
	 */
	private volatile Bitmap image1;
	private volatile Bitmap image2;
	private volatile Bitmap image3;
	
	public Bitmap getImage1() {
		return image1;
	}

	public Bitmap getImage2() {
		return image2;
	}

	public Bitmap getImage3() {
		return image3;
	}

	public void show()
	{
		
	}

	public NoticeItem(JSONObject jo)
	{
		super(jo);
		// Runs inside the constructor, so the item must be created on the main thread, where
		// AsyncTask.execute has to be called.
		Read();
	}
	
	/**
	 * All three lookups share one try block: if pi2 is missing, the pi1 task has already started,
	 * but the pi2 and pi3 tasks never run.
	 */
	private void Read()
	{
		getBitmap gbm1=new getBitmap(image1);
		getBitmap gbm2=new getBitmap(image2);
		getBitmap gbm3=new getBitmap(image3);
		try {
			gbm1.execute(
					jsonObject.getString("pi1"),"1");
			gbm2.execute(
					jsonObject.getString("pi2"),"2");
			gbm3.execute(
					jsonObject.getString("pi3"),"3");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private class getBitmap extends AsyncTask<String, Void, Bitmap> {

		private Bitmap source=null;
		
		public getBitmap(Bitmap i)
		{
			source=i;
		}
		
		/**
		 * params[0] is the image path appended to the server base and params[1] is the slot tag; a
		 * failed fetch or undecodable data leaves bmp null, and that null is still stored.
		 */
		@Override
		protected Bitmap doInBackground(String... params) {
			String serverIp="http://203.0.113.10:25619";
			Bitmap bmp=null;
	        try {  
	                URL myFileUrl= new URL(serverIp+params[0]);  
	                InputStream is = myFileUrl.openStream();
		            bmp = BitmapFactory.decodeStream(is);
		            is.close();
	        } catch (Exception e) {  
	                e.printStackTrace();  
	        }  
	        // The tag picks the field to fill: "2" writes image2, and any tag other than "1", "2"
	        // or "3" writes no field.
	        if(params[1].equals("1"))
	        {
		        image1=bmp;
	        }
	        if(params[1].equals("2"))
	        {
		        image2=bmp;
	        }
	        if(params[1].equals("3"))
	        {
		        image3=bmp;
	        }
			return bmp;
		}
		
		
		protected void onPostExecute(Bitmap result) {  
	         source=result;  
	}  

		
	}
}
