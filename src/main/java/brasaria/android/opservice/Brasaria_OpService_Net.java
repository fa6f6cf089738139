/*
 * Talks to the customer-service server in two ways: an AsyncTask GET that checks for new replies,
 * and a background thread that shrinks a picture to a JPEG of about 200 KB, gzips it to a
 * temporary file and posts it as multipart form data with a DES-encrypted key. Both paths report
 * through one static callback, so a new request replaces the listener of any request still
 * running; the upload clears the callback after it reports once. The context, request URL and
 * callback are all static and are set by getInstance, setServiceHttpUrl and the two public request
 * methods before any work starts.
 */
package brasaria.android.opservice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

import brasaria.android.callback.Brasaria_OpServiceCallBack;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.sdkjni.brasaria_android_SdkJni;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;

public class Brasaria_OpService_Net {
	
	/**
	 * Both request kinds share this field, and each sets it just before its request is made.
	 */
	private  static String mHttpUrl; 
	private static Context mContext; 
	private static Brasaria_OpServiceCallBack mServiceCallback;
	
	/**
	 * Runs the reply check: params[0] is the URL and params[1] is the JSON text sent as the
	 * jsonStr parameter; onPostExecute runs on the UI thread, so callbacks from this path arrive
	 * there.
	 */
	private static class ExecuteTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			
			try {
				Brasaria_Go_Http http = new Brasaria_Go_Http(mContext);
				Logs.i("info" ,"doInBackground res=" + params[1]);
				
				// When Brasaria_Statics.IsNull reports the text as null, the request carries no
				// parameters at all.
				if (!Brasaria_Statics.IsNull(params[1])) {
					return http.Get_HttpString(params[0],  "jsonStr=" + params[1], false, true, getHeader(), 0);
				}else {
					return http.Get_HttpString(params[0], "", false, true, getHeader(), 0);
				}
				
			} catch (Exception e) {
				// Any HTTP failure becomes an empty string, which fails JSON parsing in
				// onPostExecute and ends as Brasaria_Fail(null).
				return "";
			}
		}
		
		@Override
		protected void onPostExecute(String result) {
			try {
				if(result != null){
					Logs.i("info", "onPostExecute res=" + result);
					JSONObject jStr = new JSONObject(result);
					// Success needs status to equal the string "0": a missing status makes get
					// throw, which the catch turns into Brasaria_Fail(null), and a numeric 0 does
					// not equal "0", so it counts as a failure.
					if(jStr.get("status") != null && jStr.get("status").equals("0")){
						if (mServiceCallback != null) {
							mServiceCallback.Brasaria_Success(jStr);
						}
					}else{
						// Status "1" and every other value end the same way, with the parsed
						// object passed to Brasaria_Fail.
						if(jStr.get("status") != null && jStr.get("status").equals("1")){
							if (mServiceCallback != null) {
								mServiceCallback.Brasaria_Fail(jStr);				
							}
						}else {
							if (mServiceCallback != null) {
								mServiceCallback.Brasaria_Fail(jStr);				
							}
						}							
					}
				}else{
					if (mServiceCallback != null) {
						mServiceCallback.Brasaria_Fail(null);				
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (mServiceCallback != null) {
					mServiceCallback.Brasaria_Fail(null);				
				}
			}
		}
	}
	
	
	
	
	private static final Brasaria_OpService_Net INSTANCE = new Brasaria_OpService_Net(); 
	private Brasaria_OpService_Net(){}
	/**
	 * Each call replaces the static context used by later HTTP work, including a task already
	 * queued, and always returns the same single instance.
	 */
	public static Brasaria_OpService_Net getInstance(Context context){   
        mContext = context;
        return INSTANCE;   
    } 
	
	/**
	 *  提交图片文件
	 * @param url
	 * @param imagePath 图片地址
	 * @param callBack
	 */
	public void toUpdateImage(final String url, final String imagePath, Brasaria_OpServiceCallBack callBack){
		// A null callback returns at once, and no upload runs.
		if (callBack == null) {
			return;
		}
		mServiceCallback = callBack;	
    	
		try {
			new Thread(new Runnable() {
	            public void run() {	 	            
	            	// The upload name is the current Unix time in seconds plus the source
	            	// extension, e.g. "1234567890.png", even though the bytes sent are a
	            	// re-encoded JPEG inside gzip.
	            	String time = Long.toString(System.currentTimeMillis()/1000);
	            	String imgType = getImageType(imagePath);//获取图片类型             	            
	            	String imageName = time + "." + imgType; 
	            	
	            	//压缩上传图片文件
	            	File file = new File(imagePath);
	            	String imageZipPath = getImageZipPath(file, imageName);
	            	Logs.i(TAG, "toUpdateImage imageZipPath =" + imageZipPath); 
	            	long zipImageSize = 0; 
	            	try {	            		
	            		// Any failure here, such as a picture that cannot be decoded, reports
	            		// Brasaria_Fail(null) on this background thread, and no request is sent.
	            		compressFile(file, imageZipPath); //使用Gzip压缩图片文件	            		
	            		File f = new File(imageZipPath);
	            		zipImageSize = Brasaria_OpService_Update_Image_Model.getFileSize(f);	            		
	            	}catch (Exception e) {
	            		e.printStackTrace();
	            		if (mServiceCallback != null) {
	            			mServiceCallback.Brasaria_Fail(null);	            			
	            		}
	            		return;
					}
	            	
	            	// The key joins the name and the gzip size as text, e.g. "1234567890.png" and
	            	// 153600 give "1234567890.png153600", and is then DES-encrypted with the
	            	// shared secret key.
	            	String reqKey = imageName + Long.toString(zipImageSize);
	            	Logs.i(TAG, "toUpdateImage reqkey =" + reqKey); 
	            	String encryptKey = brasaria_android_SdkJni.EncryptToDESFromKey(reqKey, Brasaria_Statics.SecretKey);
	            	// The URL is stored only now, just before postImageFile reads it from the
	            	// static field.
	            	setServiceHttpUrl(url);
	            	postImageFile(encryptKey, imageName, imageZipPath, Long.toString(zipImageSize));//调用上传图片实现
	            }
	        }).start();
		} catch (Exception e) {
			// Only a failure to create or start the thread reaches here; errors inside run() are
			// handled inside it.
			if (mServiceCallback != null) {
				mServiceCallback.Brasaria_Fail(null);
			}
		}  		
	}
	
	 /**
	  * 检查提交的问题是否有新的回复
	  * @param callBack	回调接口
	  */
	 public void getNewReplyInfo(Brasaria_OpServiceCallBack  callBack){
		 if (callBack == null) {
			return;
		}
		mServiceCallback = callBack;	
		// Uses the URL that Brasaria_OpService_Entry computed in setInitUrl, so that method must
		// have run before this call.
		setServiceHttpUrl(Brasaria_OpService_Entry.getInstance().getInitUrl());
		Logs.i(TAG, "getNewReplyInfo http");
		try {
			
			JSONObject jStr = new JSONObject();
			// An empty JSON object is sent as the jsonStr parameter.
			new ExecuteTask().execute(mHttpUrl, jStr.toString());
		} catch (Exception e) {
			e.printStackTrace();
			if (mServiceCallback != null) {
				mServiceCallback.Brasaria_Fail(null);				
			}
		} 
	 }
	 
	 
	 /**
	  * 获取服务器url地址
	  * @return
	  */
	 public String getServiceHttpUrl() {
		return mHttpUrl;
	}
	 
	 /**
	  * 
	  * @param url
	  */
	 public void setServiceHttpUrl(String url) {
		 mHttpUrl = url;
	}
	 
	 /**
	  * Both the GET in ExecuteTask and the multipart POST send these headers.
	  */
	 public static HashMap<String,String> getHeader(){
		 return Brasaria_Statics.getHeader();
	 }
	 
	 private static final String   TAG = "info";
	 
	 /**
	 * 文件缓存目录DCIM/data
	 */
	public static final String ImagePath = "/DCIM/data/o_our/tempImage/";

	 /**
	  * Takes the text after the last dot, e.g. "/sdcard/a/b.jpg" gives "jpg"; with no dot,
	  * lastIndexOf returns -1 and the whole path comes back.
	  */
	 private String getImageType(String imageName){
		 String ret = imageName.substring(imageName.lastIndexOf(".") + 1); //获取图片后缀名
		 Logs.i(TAG, "getImageType =" + ret); 
		 return ret;
	 }
	 
	 /**
	  * Writes the jsonStr part holding the encryptKey JSON, then the uploadFile part with the gzip
	  * bytes, then the closing boundary, and reports once through mServiceCallback before clearing
	  * it. It runs on the upload thread, so its callbacks do not arrive on the UI thread.
	  */
	 private static void postImageFile(String encryptKey,String fileName, String imageZipPath, String zipImageSize) {
			// Parts are separated by "--itcast" and the body ends with "--itcast--", matching the
			// boundary declared in Content-Type below.
			String BOUNDARY = "itcast"; //边界
			String PREFIX = "--";
			String LINEND = "\r\n";
			String MULTIPART_FROM_DATA = "multipart/form-data";
			String CHARSET = "UTF-8";
			try {

				JSONObject jStr = new JSONObject();
				jStr.put("encryptKey", encryptKey);
				String postUrl = mHttpUrl;
				int res = 0;

				Logs.i(TAG, "postImageFile url  == " + postUrl);

				URL uri = new URL(postUrl);

				HttpURLConnection conn = (HttpURLConnection) uri.openConnection();

				conn.setReadTimeout(30000); // 30 * 1000
				conn.setDoInput(true); // 允许输入
				conn.setDoOutput(true); // 允许输出
				conn.setUseCaches(false); // 不允许使用缓存
				conn.setRequestMethod("POST");
				conn.setRequestProperty("connection", "keep-alive");
				conn.setRequestProperty("Charset", "UTF-8");
				conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA
						+ ";boundary=" + BOUNDARY);
				// 头信息
				HashMap<String, String> mapheader = getHeader();
				// These headers are set after the fixed ones, and setRequestProperty replaces a
				// value with the same name, so a header from getHeader overrides the fixed value.
				if (mapheader != null && mapheader.size() > 0) {
					Set<String> set = mapheader.keySet();
			        Iterator<String> iterator = set.iterator();
			        while (iterator.hasNext()) {
			            String key=iterator.next();
			            conn.setRequestProperty(key, mapheader.get(key));
			        }	
				}
				
			
				
				DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());	
				// jsonStr 字段
				StringBuffer contentBody = new StringBuffer(PREFIX+BOUNDARY);
				contentBody.append(LINEND).append(
						"Content-Disposition: form-data; name=\"").append(
						"jsonStr\"").append(LINEND).append(LINEND).append(jStr.toString())
						.append(LINEND).append(PREFIX).append(BOUNDARY);
				outStream.write(contentBody.toString().getBytes());
				
				// 图片文件
				StringBuilder fileHeader = new StringBuilder();
				fileHeader.append(LINEND);
				fileHeader.append(PREFIX);
				fileHeader.append(BOUNDARY);
				fileHeader.append(LINEND);
				fileHeader.append("Content-Disposition: form-data; name=\"uploadFile\"; filename=\"" + fileName + "\""+ LINEND);
				fileHeader.append("Content-Type: application/octet-stream; charset="+ CHARSET + LINEND);
				fileHeader.append(LINEND);
				outStream.write(fileHeader.toString().getBytes());
				
				InputStream is = new FileInputStream(imageZipPath); //压缩文件流
				Logs.i(TAG, "postImageFile getResponseCode InputStream len =" + is.available());
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = is.read(buffer)) != -1){
					outStream.write(buffer, 0, len);
				}
				is.close();
				
				// The temporary gzip file is deleted as soon as it has been streamed, before the
				// response is read; the catch block deletes it on failure as well.
				File f = new File(imageZipPath);
				if (f.exists()) {
					f.delete();
				}
								
				outStream.write(LINEND.getBytes());
				// The closing delimiter "--itcast--" followed by CRLF ends the multipart body.
				byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes(); 
				outStream.write(end_data); 
				outStream.flush(); 
				
				Logs.i(TAG, "postImageFile getResponseCode outstream =" + outStream.toString());
				
				// This is where the request completes and the server's status line is read; each
				// read is bounded by the 30-second read timeout set above.
				res = conn.getResponseCode();
				
				Logs.i(TAG, "postImageFile code  == " + res);
				
				// For codes of 400 and above, getInputStream throws, so those responses reach the
				// catch block, which also reports Brasaria_Fail(null).
				Reader in = new InputStreamReader(conn.getInputStream(), CHARSET);

				if (res == HttpURLConnection.HTTP_OK){	
					StringBuilder response = new StringBuilder();
					int ch;   
					while ((ch = in.read()) != -1) {
						response.append((char) ch);
					}
					String result = response.toString();
					Logs.i(TAG, "postImageFile respon =" + result);	
				
					int ret = 0;
					if(result != null){				
						jStr = new JSONObject(result);
						// As in the reply check, only a string status "0" counts as success; any
						// other status calls Brasaria_Fail with the parsed object.
						if(jStr.get("status") != null && jStr.get("status").equals("0")){
							ret = 1;
						}else if(jStr.get("status") != null && jStr.get("status").equals("1")){
							ret = 0;
						}else {
							ret = 0;
						}
					}else {
						ret = 0;
					}
					if (ret == 0) {
						if (mServiceCallback != null) {
							mServiceCallback.Brasaria_Fail(jStr);
							// Clearing the callback after reporting means each upload notifies its
							// listener at most once.
							mServiceCallback = null;
						}
					}else {
						if (mServiceCallback != null) {
							mServiceCallback.Brasaria_Success(jStr);	
							mServiceCallback = null;
						}
					}
				}else {			
					if (mServiceCallback != null) {
						mServiceCallback.Brasaria_Fail(null);	
						mServiceCallback = null;
					}
				}

				outStream.close();
				conn.disconnect();				
	                     
			} catch (Exception e) {	
				// Any exception along the way, including a response that is not JSON, deletes the
				// temporary file and reports Brasaria_Fail(null).
				Logs.i(TAG, "postImageFile e  == " + e);
				File f = new File(imageZipPath);
				if (f.exists()) {
					f.delete();
				}
				if (mServiceCallback != null) {
					mServiceCallback.Brasaria_Fail(null);
					mServiceCallback = null;
				}	
			} 
		}
	 
	 
	//压缩文件后缀
	public static final String EXT = ".gz";	
	 
		/**
		 * Writes the shrunken JPEG from getImageInputStream into a gzip file at imagePath, BUFFER
		 * bytes at a time; the source picture itself is not changed.
		 */
		private static void compressFile(File file, String imagePath) throws Exception {
			InputStream inis = getImageInputStream(file.getPath());
			
			FileOutputStream fos = new FileOutputStream(imagePath);  
			GZIPOutputStream gos = new GZIPOutputStream(fos); 
			
			/* 3. read datas from file and write into zip file */ 
			byte[] data = new byte[BUFFER]; 
			int count;  
			while ((count = inis.read(data, 0, BUFFER)) != -1)  
				gos.write(data, 0, count);
			
			/* 4. finish writing, close all streams */ 
			gos.flush();
			// Closing the gzip stream writes its trailer, and the file size that toUpdateImage
			// measures afterwards includes it.
			gos.close();
			fos.flush();
			fos.close();
		}
		/**
		 * 压缩或解压缓存大小
		 */
		public static final int BUFFER = 1024;
				
		 /**
		 * 找出位图的合适大小
		 */
		private static int calculateInSampleSize(BitmapFactory.Options options,
				int reqWidth, int reqHeight) {
			// 原始图片的高宽
			// 获取的缩放比
			final int height = options.outHeight;
			final int width = options.outWidth;
			int inSampleSize = 1;
			// Worked example: a 3000 wide by 4000 high picture against 480 by 800 gives a width
			// ratio of round(6.25)=6 and a height ratio of round(5.0)=5, so inSampleSize is 5; a
			// picture within both bounds keeps 1.
			if (height > reqHeight || width > reqWidth) {

				// 计算出实际高宽和目标高宽的比率
				final int heightRatio = Math.round((float) height
						/ (float) reqHeight);
				final int widthRatio = Math.round((float) width / (float) reqWidth);
				// 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图像的宽和高
				// 一定都会大于等于目标的宽和高。
				inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
			}
			return inSampleSize;
		}
		/**
		 * 得到一个图片，规定了最终返回的图片大小
		 * @param filePath
		 * @return
		 */
		private static InputStream getImageInputStream(String filePath)
				throws Exception {
			// 先得到图片大小，而不是加载整个图片文件到内存中
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, this first decode only fills outWidth and outHeight and
			// allocates no pixels.
			BitmapFactory.decodeFile(filePath, options);
			// 计算出压缩比
			options.inSampleSize = calculateInSampleSize(options, 480, 800);
			// 使用获取到的inSampleSize值再次解析Bitmap
			options.inJustDecodeBounds = false;

			// This is the real decode; if the file cannot be decoded, bm is null and compress
			// below throws, which toUpdateImage reports as a failure.
			Bitmap bm = BitmapFactory.decodeFile(filePath, options);
			
			//使用质量压缩方式将图片文件大小控制在200k以内
			int bmoptions = 100;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.JPEG, bmoptions, baos);  
			// Integer division lets sizes up to 200 KB plus 1023 bytes pass; e.g. 260 KB at
			// quality 100 is retried at 95, 90 and so on until it fits, and if quality drops below
			// 0, compress throws and the upload fails.
			while(baos.toByteArray().length / 1024 > 200) 
			{
				baos.reset(); // 重置baos即清空baos
				bm.compress(Bitmap.CompressFormat.JPEG, bmoptions -= 5, baos); // 每次都减少5
			}
			byte[] jpeg = baos.toByteArray();
			int imagesize = jpeg.length / 1024;	
			Logs.i(TAG, "op getImageInputStream size =" + imagesize + ", bmoptions =" + bmoptions);
			
			return new ByteArrayInputStream(jpeg);
		}
		
		
		/**
		 * 压缩文件的位置 默认在data
		 * @param file
		 * @param fileName
		 * @return
		 */
		private static String getImageZipPath(File file, String fileName){
			// E.g. SD path "/sdcard" and name "1234567890.png" give
			// "/sdcard/DCIM/data/o_our/tempImage/1234567890.png.gz"; with no SD path, or if
			// building the folder throws, the gzip file goes next to the source as its path plus
			// ".gz".
			String ret = "";
			String SDCardPath = Brasaria_Statics.GetSDCardPath();  //sd卡路径
			if(SDCardPath != null){
				try {
					String DataFilePath = SDCardPath  + ImagePath; //meg 文件目录
					File f = new File(DataFilePath);
					if(!f.exists()){
						Logs.i("info", "create DataFilePath");
						f.mkdirs();
					}
					ret = DataFilePath + fileName + EXT;
				} catch (Exception e) {
					Logs.i("info", "SaveDataToSD is err,e == " + e);
					ret =  file.getPath() + EXT;
				}				
			}else{
				ret =  file.getPath() + EXT;
			}		
			return ret;
		}
	
}
