/*
 * Uploads a file as a multipart POST on a new thread and reports the outcome through a listener.
 * execute stores the file path, URL, api value, listener and upload type in fields of the shared
 * singleton and starts a thread on it. run reads those fields, writes an "api" text part and a
 * file part, then parses a JSON reply whose shape depends on the upload type. Success, every
 * caught error and any unrecognized reply each end in one listener call on that worker thread,
 * unless the listener is null.
 */
package com.lanveria.utils.image;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadImage implements Runnable {
	private static UploadImage uploadImage;
	public static UploadImage getInstance() {
		if (uploadImage == null) {
			uploadImage = new UploadImage();
		}
		return uploadImage;
	}
	public UploadImage() {
	}
	public interface UploadImageListener {
		void success(String msg);

		void failed(String error);
	}
	
	private String uploadUrl;
	private String filePath;
	private String uploadType;

	/**
	 * Separates the parts; the body ends with the closing delimiter "--*****--".
	 */
	private static final String BOUNDARY = "*****";

	private String uploadApi;

	private UploadImageListener mListener;
	/**
	 * run takes its inputs from these fields, so all of them are set here before the thread
	 * starts.
	 */
	public void execute(String filePath, String uploadUrl, String uploadApi,UploadImageListener uploadimageListener,String uploadType) {
		this.filePath = filePath;
		this.uploadUrl = uploadUrl;
		this.uploadApi = uploadApi;
		this.mListener = uploadimageListener;
		// No type (null, or the empty string that optString gives) falls back to "icon".
		if(uploadType==null || uploadType.isEmpty())
		{
			this.uploadType = "icon";
		}
		else 
		{
			this.uploadType = uploadType;
		}		
		new Thread(this).start();
	}
	
	public void run() {
		try {
			File f = null;
			FileInputStream fis = null;
			try {
				f = new File(filePath);
				fis = new FileInputStream(f);
			} catch (FileNotFoundException e) {
				if (mListener != null) {
					mListener.failed(e.getMessage());
				}
				return;
			}
			URL url = new URL(uploadUrl);
			String end = "\r\n";
			String twoHyphens = "--";
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10 * 1000);// 设置连接超时时间
			conn.setDoInput(true);// 打开输入流，以便从服务器获取数据
			conn.setDoOutput(true);// 打开输出流，以便向服务器提交数据
			conn.setUseCaches(false);// 使用Post方式不能使用缓存
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type", "multipart/form-data;"
					+ "boundary=" + BOUNDARY);
			// 首先组拼文本类型的参数
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			// The api value goes out as UTF-8 bytes, whereas writeBytes keeps only the low byte of
			// each char, so uploadType and the header text must be ASCII.
			dos.write(addParam("api", uploadApi, twoHyphens, BOUNDARY, end)
					.getBytes("UTF-8"));
			dos.writeBytes(twoHyphens + BOUNDARY + end);
			dos.writeBytes("Content-Disposition: form-data; name=\""
					+ uploadType + "\";" + "filename=\"" + "icon.jpg"
					+ "\"" + end);
			dos.writeBytes("Content-Type: " + "application/octet-stream"
					+ end);
			dos.writeBytes("Content-Transfer-Encoding: binary" + end);
			dos.writeBytes(end);
			// available() gives the bytes left in the file, so chunks are at most 1 MiB. A 2.5 MiB
			// file goes out as 1 MiB, 1 MiB and 0.5 MiB; then a zero-length read returns 0 and
			// ends the loop. An empty file writes no bytes.
			int bytesAvailable = fis.available();// 得到文件有多少字节
			int maxBufferSize = 1024 * 1024;// 定义最大缓冲的大小
			int bufferLength = Math.min(bytesAvailable, maxBufferSize);
			byte[] buffer = new byte[bufferLength];
			int bytesRead = fis.read(buffer, 0, bufferLength);
			while (bytesRead > 0) {
				dos.write(buffer, 0, bufferLength);
				bytesAvailable = fis.available();
				bufferLength = Math.min(bytesAvailable, maxBufferSize);
				bytesRead = fis.read(buffer, 0, bufferLength);
			}
			// 写入流
			dos.writeBytes(end);
			dos.writeBytes(twoHyphens + BOUNDARY + twoHyphens + end);
			// 关闭流对象
			fis.close();
			dos.flush();
			dos.close();

			try {
				// getResponseCode completes the request; any status other than 200 falls through
				// to the generic failure below.
				int res = conn.getResponseCode();
				StringBuilder builder = null;
				if (res == 200) {
					InputStream stream = conn.getInputStream();
					// 将服务器的返回字符流存到内存中
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(stream));
					builder = new StringBuilder();
					String line = null;
					while ((line = reader.readLine()) != null) {
						builder.append(line);
					}
					reader.close();
					conn.disconnect();
					JSONObject jsonObject;
					jsonObject = new JSONObject(builder.toString());
					// The two upload types read different response shapes: "icon" reads
					// data.result and data.icon (no data is a malformed response), while
					// "upload" reads code and iconname.
					if (uploadType.equals("icon")) {
						JSONObject jsonIcon = jsonObject.getJSONObject("data");
						int status = jsonIcon.optInt("result");
						String iconName = jsonIcon.optString("icon");
						
						if (status == 1) 
						{
							if (mListener != null) {

								mListener.success(iconName);
							}
							
							return;
						}
					} 
					else if (uploadType.equals("upload"))
					{
						int code = jsonObject.optInt("code");
						String iconName = jsonObject.optString("iconname");
						if (code == 1) 
						{
							if (mListener != null) {
								mListener.success(iconName);
							}
							
							return;
						}
						
					}

				}

			}

			catch (IOException ex) {
				if (mListener != null) {
					mListener.failed("parse response" + ex.getMessage());
				}
				return;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (mListener != null) {
				mListener.failed("未知原因");
			}
		} catch (IOException e) {
			if (mListener != null) {
				mListener.failed(e.getMessage());
			}
			return;
		}
	}
	
	private String addParam(String key, String value, String prefix,
			String boundary, String end) {
		// Builds one text part. For example, key "api" with value "v1" gives "--*****", a
		// Content-Disposition line naming api, a blank line, then "v1", each ended by CRLF.
		StringBuilder sb = new StringBuilder();
		sb.append(prefix);
		sb.append(boundary);
		sb.append(end);
		sb.append("Content-Disposition: form-data; name=\"" + key + "\"" + end);
		sb.append(end);
		sb.append(value);
		sb.append(end);
		return sb.toString();
	}
	
}
