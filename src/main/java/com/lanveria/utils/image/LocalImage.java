/*
 * Picks an image from the gallery, crops it, and then either uploads it or reports its name. The
 * constructor records the callback name, size bound and type, turning upload off for the feedback
 * type, then runs execute. execute parses the JSON request, chooses the temp file and opens the
 * gallery picker. saveBitmap handles both later results and decides by whether the temp file
 * exists. Without it, a gallery result is resolved to a path and sent to doCropPhoto, whose crop
 * output is the temp file. With it, the file is renamed and then uploaded or reported.
 */
package com.lanveria.utils.image;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.lanveria.made.AppActivity;
import com.lanveria.platform.interactive.PublicEvent;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalImage {
		
		private String methodName;
	    private String imageName;
	    private String Url;
	    private String Api;
	    private String uploadType;

	    private File mCurrentTempFile;
	    private int maxSize;
	    private boolean isNeedUpload;
	    private int pickType;
	    public LocalImage(String method,String data,int type,int maxSize)
	    {
	    	this.methodName=method;
	    	this.maxSize=maxSize;	
	    	this.isNeedUpload =true;
	    	this.pickType=type;
	    	if(type == ImageSelector.FEEDBACK_TYPE)
	    	{
	    		this.isNeedUpload=false;
	    	}
	    	execute(data);
	    }	   
	   
	
		
	    /**
	     * The crop output file comes from getPhotoTempFile(imageName) again, so execute must
	     * already have set imageName; 1004 is the request code handed to ImageHelper.
	     */
	    public void doCropPhoto(File file,int width,int height)
	    {
	    	Uri uri = null;
	        if (Build.VERSION.SDK_INT > 23) {
	            uri = FileProvider.getUriForFile(AppActivity.mActivity, AppActivity.mActivity.getApplicationContext().getPackageName() + ".provider", file);
	        } else {
	            uri = Uri.fromFile(file);
	        }
	        if (uri != null) {
	        	ImageHelper.doCropPhoto(uri,ImageHelper.getPhotoTempFile(imageName),methodName,1004,width,height);
	        }
	    }
	
	    public void execute(String data) {
	    	
	    	// Null or empty data leaves mCurrentTempFile null, so any later saveBitmap takes the
	    	// pick branch or reports failure.
	    	if(data == null || data.isEmpty())
            {
            	 PublicEvent.getInstance().callLuaEvent(methodName,"data form lua was null",0);
            	 return;
            }
	        try {
	        	
	            JSONObject jsonObject = new JSONObject(data);
	            imageName = jsonObject.optString("ImageName");
	            Api = jsonObject.optString("Api");
	            Url = jsonObject.optString("Url");
	            uploadType = jsonObject.optString("uploadType");
	            mCurrentTempFile = ImageHelper.getPhotoTempFile(imageName);
	           
	            ImageHelper.doPickPhotoFromGallery(AppActivity.mActivity, mCurrentTempFile);
	        } catch (JSONException e) {
	        	PublicEvent.getInstance().callLuaEvent(methodName," parse data form lua error",0);
	        }
	    }
	    
	    
	    public void saveBitmap(Intent data,int requestCode){
	    	
	        if (mCurrentTempFile == null || !mCurrentTempFile.exists())
	        {
	        	if(requestCode == ImageHelper.REQUEST_GALLERY)
	        	{
	        		Uri uri = data.getData();
	    	        if (uri != null) {
	    	            String filePath = ImageHelper.checkPath(AppActivity.mActivity,uri);
	    	            if (filePath != null) {
	    	            	int width=maxSize;
	    	            	int height=maxSize;
	    	            	
	    	            	// Feedback crops keep the aspect ratio and cap the width at maxSize. A
	    	            	// 1920x1080 image with maxSize 480 gives 480 by 480*1080/1920 = 270,
	    	            	// while a 300x200 image keeps 300x200. Other types crop a maxSize
	    	            	// square.
	    	            	if(pickType == ImageSelector.FEEDBACK_TYPE)
	    	            	{
	    	            		BitmapFactory.Options opts=new BitmapFactory.Options();
		    	            	// Only the bounds are decoded, which fills outWidth and outHeight
		    	            	// without loading any pixels.
		    	            	opts.inJustDecodeBounds = true;
		    	            	BitmapFactory.decodeFile(filePath,opts);
		    	            	
		    	            	if(opts.outWidth > maxSize)
		    	            	{
		    	            		width=maxSize;
		    	            		height=maxSize*opts.outHeight/opts.outWidth;
		    	            		
		    	            	}
		    	            	else
		    	            	{
		    	            		width=opts.outWidth;
		    	            		height=opts.outHeight;
		    	            	}
	    	            	}              	

	    	            	doCropPhoto(new File(filePath),width,height);
	    	            	return;
	                    }
	    	        }
	        	}
	
	        	// Reached when the request code is not the gallery code, the intent has no URI, or
	        	// the path cannot be resolved.
	        	PublicEvent.getInstance().callLuaEvent(methodName,"头像保存失败",0);  
	        }
	        else
	        {
	        	if(ImageHelper.renameFileAndDecode(imageName+"temp.png",imageName+".png"))
	        	{
	        		if(isNeedUpload)
	        		{
	        			ImageSelector.getInstance().upLoadImage(methodName,imageName, Url, Api,uploadType);
	        		}
	        		else
	        		{
	        			// Feedback images are not uploaded; the saved name goes back with status 1
	        			// instead.
	        			PublicEvent.getInstance().callLuaEvent(methodName,imageName,1);	
	        		}
	        		
	        	}
	        	else
	        	{
	        		PublicEvent.getInstance().callLuaEvent(methodName,"头像压缩保存失败",0);	
	        	}
	        }

	    }
}
