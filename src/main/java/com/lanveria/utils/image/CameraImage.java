/*
 * Takes a camera photo, crops it and uploads the result, with one request per instance. The
 * constructor stores the callback method name and crop size, then runs execute, which parses the
 * JSON request, picks a temp file and a camera file, and launches the camera. doCropPhoto sends
 * the camera file to ImageHelper for a square maxSize crop. saveBitmap then turns the crop output
 * into imageName + ".png" and hands it to ImageSelector for upload. The later calls rely on the
 * file fields set in execute, and each failure is reported to methodName with status 0.
 */
package com.lanveria.utils.image;

import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.lanveria.made.AppActivity;
import com.lanveria.platform.interactive.PublicEvent;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraImage {
		    
			private String methodName;
		    private String imageName;
		    private String Url;
		    private String Api;
		    private String uploadType;
		
		    private File mCurrentTempFile;
		
		    private File mCurrentCameraFile;
		    
		    private int maxSize;
		    
		    
		    
		    public CameraImage(String method,String data,int maxSize)
		    {
		    	this.methodName=method;
		    	this.maxSize=maxSize;	    	
		    	execute(data);
		    }
		    
		    public void doCropPhoto() {
		        if (mCurrentCameraFile == null) {
		            return;
		        }
		        Uri uri = null;
		        // From API 24 on, a content URI is built through the FileProvider authority
		        // packageName + ".provider"; older versions pass a plain file URI.
		        if (Build.VERSION.SDK_INT > 23) {
		            uri = FileProvider.getUriForFile(AppActivity.mActivity, AppActivity.mActivity.getApplicationContext().getPackageName() + ".provider", mCurrentCameraFile);
		        } else {
		            uri = Uri.fromFile(mCurrentCameraFile);
		        }
		        if (uri != null) {
		            ImageHelper.doCropPhoto(uri, mCurrentTempFile,methodName,1003,maxSize,maxSize);
		        }
		    }
		
		    public void execute(String data) {
		    	
		    	// With no data the file fields stay null, so a later doCropPhoto returns at once
		    	// and saveBitmap reports failure.
		    	if(data == null || data.isEmpty())
	            {
	            	 PublicEvent.getInstance().callLuaEvent(methodName,"data form lua was null",0);
	            	 return;
	            }
		        try {
		        	
		            JSONObject jsonObject = new JSONObject(data);
		            // optString yields an empty string for a missing key instead of throwing, so
		            // only a malformed JSON text reaches the catch.
		            imageName = jsonObject.optString("ImageName");
		            Api = jsonObject.optString("Api");
		            Url = jsonObject.optString("Url");
		            uploadType = jsonObject.optString("uploadType");
		            mCurrentTempFile = ImageHelper.getPhotoTempFile(imageName);
		            mCurrentCameraFile = ImageHelper.getPhotoFile("camera");
		            
		            ImageHelper.invokeTakePhoto(mCurrentCameraFile);
		            
		        } catch (JSONException e) {
		        	PublicEvent.getInstance().callLuaEvent(methodName," parse data form lua error",0);
		        }
		    }
		    
		    
		    public void saveBitmap(){
		    	
		        if (mCurrentTempFile == null || !mCurrentTempFile.exists())
		        {
		        	 PublicEvent.getInstance().callLuaEvent(methodName,"头像保存失败",0);  
		        }
		        else
		        {
		        	if(mCurrentCameraFile != null && mCurrentCameraFile.exists()){
		        		mCurrentCameraFile.delete();
		        	}
		        	
		        	// For imageName "avatar", "avatartemp.png" becomes "avatar.png", which is the
		        	// name upLoadImage reads back from the image path.
		        	if(ImageHelper.renameFileAndDecode(imageName+"temp.png",imageName+".png"))
			        {
		        		ImageSelector.getInstance().upLoadImage(methodName,imageName, Url, Api,uploadType);
			        }
		        	else
		        	{
		        		PublicEvent.getInstance().callLuaEvent(methodName,"头像压缩失败",0);		        		
		        	}
		        }

		    }
		}
