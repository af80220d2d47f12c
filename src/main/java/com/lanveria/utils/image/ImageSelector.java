/*
 * A lazily created singleton that routes image requests by type and uploads finished images.
 * executeChooseImage sends type 1 to a gallery pick cropped to 120 and type 2 to a camera shot
 * cropped to 120. Type 3 goes to a feedback pick bounded by 480, and LocalImage skips the upload
 * for it; other types do nothing. upLoadImage passes the saved PNG to UploadImage and reports the
 * outcome to methodName.
 */
package com.lanveria.utils.image;

import com.lanveria.platform.interactive.InitializationEvents;
import com.lanveria.platform.interactive.PublicEvent;

public class ImageSelector {
		
		public static int LOCAL_CHOOSE_TYPE = 1;   //本地图片选择
		
		public static int TAKE_PHOTO_TYPE = 2;    //拍照
		
		public static int FEEDBACK_TYPE = 3;      //反馈添加图片
		
		private static final int MAXSIZE = 120;
		 
		private static final int FEEDBACK_MAXSIZE = 480;

		private static ImageSelector imageSelector = null;
	
		public static ImageSelector getInstance() {
			if (imageSelector == null) {
				imageSelector = new ImageSelector();
			}
			return imageSelector;
		}
		
		/**
		 * Holds the latest gallery or feedback request; a new request of either kind replaces it.
		 */
		public LocalImage localImage;
		
		public CameraImage cameraImage;
	
		public ImageSelector() {
		
		}
		
		/**
		 * 根据本地选择和拍照进行不同处理
		 */

		public void executeChooseImage(String methodName, String data,int type) {

			
			if(type == LOCAL_CHOOSE_TYPE)
			{
				localImage = new LocalImage(methodName,data,type,MAXSIZE);
			}
			else if(type == TAKE_PHOTO_TYPE)
			{  
				cameraImage = new CameraImage(methodName,data,MAXSIZE);				
			}
			else if(type == FEEDBACK_TYPE)
			{
				localImage = new LocalImage(methodName,data,type,FEEDBACK_MAXSIZE);
			}


		}
		
	   
	    public void upLoadImage(final String methodName, String imageName, String uploadUrl, String uploadApi,String uploadType) {		   
	        String filePath = InitializationEvents.getInstance().getmImagePath()+imageName+".png";
	        // These callbacks run on UploadImage's worker thread: success sends the server's
	        // message with status 1, and failure sends the error with status 0.
	        UploadImage.UploadImageListener listener = new UploadImage.UploadImageListener() {
	            @Override
	            public void success(String msg) {
	            	PublicEvent.getInstance().callLuaEvent(methodName,msg,1);
	            }
	            
	            @Override
	            public void failed(String error) {
	            	PublicEvent.getInstance().callLuaEvent(methodName,error,0);
	            }

	        };
	        UploadImage.getInstance().execute(filePath, uploadUrl, uploadApi, listener,uploadType);
	    }
	}
