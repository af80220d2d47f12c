/*
 * Extracts a list of zip archives in order into the Lua update directory on a new thread. It
 * reports progress as a percentage and a final success or failed result through UnzipListener. The
 * listener is called without a null check, from the worker thread.
 */
package com.lanveria.update;

import com.lanveria.CommonController;
import com.lanveria.utils.ZipUtil;

import java.util.Vector;

public class UnZipGameResource implements Runnable{

	public static final int RESULT_SUCCESS = 1;
	
	public static final int RESULT_FAILED = 2;
	
	private int gameId;
	
	private Vector<String> unZipList;
	
	private UnzipListener mListener;
	
	private int totalResource;
	
	public interface UnzipListener{
		void onUnzipProgress(int gameId,int progress);
		void onUnzipResult(int gameId,int result);
	}
	
	public void execute(int gameId,Vector<String> filePath,UnzipListener listener){
		this.gameId = gameId;
		this.unZipList = filePath;
		// The size is taken once here; an empty list leaves totalResource at 0, the loop never
		// runs and the result is RESULT_FAILED.
		this.totalResource = unZipList.size();
		this.mListener = listener;
		Thread unzipThread = new Thread(this);
		unzipThread.start();
	}
	
	@Override
	public void run() {
		int resList = totalResource;
		mListener.onUnzipProgress(gameId,0);
		int i = 0;
		while(i < unZipList.size()){
			boolean ret = ZipUtil.unZip(unZipList.get(i), CommonController.getInstance().getCommonInterface().getPATH_UPDATE_LUA());
			// The first archive that fails stops the run; later archives are not extracted.
			if(!ret){
				mListener.onUnzipResult(gameId, UnZipGameResource.RESULT_FAILED);
				return;
			}else{
				resList = resList -1;
				// Integer percent of archives done: with 3 archives it goes 33, 66, 100, and
				// reaches 100 only after the last one.
				int progress = ((totalResource - resList)*100)/totalResource;
				mListener.onUnzipProgress(gameId,progress);
				if(progress == 100){
					mListener.onUnzipResult(gameId, UnZipGameResource.RESULT_SUCCESS);
					return;
				}
			}
			i++;
		}
		mListener.onUnzipResult(gameId, UnZipGameResource.RESULT_FAILED);
	}

}
