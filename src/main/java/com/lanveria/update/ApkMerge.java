/*
 * Builds a new APK on a background thread by applying a binary patch to the installed APK, and
 * reports the outcome through a MergeListener. execute stores the paths and listener in the shared
 * singleton and starts a thread. run checks that the inputs exist, calls PatchUpdate.patch and
 * checks the output. It then calls success or failed on that worker thread.
 */
package com.lanveria.update;

import com.lanveria.made.AppActivity;

import java.io.File;

public class ApkMerge implements Runnable{

	
	private boolean isMerging = false;
	
	private String patchApkPath;
	
	private String newApkPath;
	
	private static ApkMerge apkMerge;
	
	private MergeListener mListener;
	
	public interface MergeListener{
		void success(String newApkPath);
		
		void failed(String msg);
	}
	
	public static ApkMerge getInstance(){
		if(apkMerge == null){
			apkMerge = new ApkMerge();
		}
		return apkMerge;
	}
	
	public void execute(String patchApkPath,String newApkPath,MergeListener mListener){
		if(isMerging){
			return;
		}
		// These fields are overwritten by every execute call and are read by run on the new
		// thread.
		this.patchApkPath = patchApkPath;
		this.newApkPath = newApkPath;
		this.mListener = mListener;
		Thread apkMergeThread = new Thread(this);
		apkMergeThread.start();
	}

	@Override
	public void run() {
		// The patch is applied against the APK the app is currently running from.
		String baseApkPath = AppActivity.mActivity.getApplicationContext().getPackageResourcePath();
		if(!new File(baseApkPath).exists()){
			if(mListener != null){
				mListener.failed("can not find apk file");
			}
			return;
		}
		if(!new File(patchApkPath).exists()){
			if(mListener != null){
				mListener.failed("can not find patch file");
			}
			return;
		}
		// Arguments go in the order base, output, patch; any non-zero return is reported as a
		// failure.
		int ret = PatchUpdate.patch(baseApkPath, newApkPath, patchApkPath);
		if(ret != 0){
			if(mListener != null){
				mListener.failed("patch failed");
			}
			return;
		}
		// A zero return is still reported as a failure if the output file is not there.
		if(!new File(newApkPath).exists()){
			if(mListener != null){
				mListener.failed("can not find new apk file");
			}
			return;
		}
		if(mListener != null){
			mListener.success(newApkPath);
		}
	}
}
