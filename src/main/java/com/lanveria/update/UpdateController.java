/*
 * Drives game updates requested from Lua. It reads an update request and downloads the file into a
 * hidden folder named after the package on external storage. After checking the file's MD5, it
 * installs a full APK, merges a patch into a new APK through ApkMerge, or extracts a Lua zip.
 * Results and failures go back to Lua as events through PublicEvent. It also selects the
 * downloaded sub-game zips that reach a given version, in extraction order for UnZipGameResource,
 * and opens the Play Store or a web link for store-hosted builds.
 */
package com.lanveria.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.lanveria.CommonController;
import com.lanveria.made.AppActivity;
import com.lanveria.network.AppHttpDownLoadController;
import com.lanveria.network.HttpDownload;
import com.lanveria.network.HttpDownloadMode;
import com.lanveria.platform.interactive.PublicEvent;
import com.lanveria.utils.FileUtil;
import com.lanveria.utils.ZipUtil;
import com.facebook.FacebookSdk;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateController {

	private static UpdateController mUpdateController;
	
	public static UpdateController getInstance(){
		if(mUpdateController == null){
			mUpdateController = new UpdateController();
		}
		return mUpdateController;
	}
	
	/**
	 * Each call makes its own UnZipGameResource and thread; both callbacks run on that thread and
	 * pass the game id to Lua as a string.
	 */
	public void beginUnZip(int gameId,Vector<String> filePath){
		new UnZipGameResource().execute(gameId,filePath, new UnZipGameResource.UnzipListener() {

			@Override
			public void onUnzipProgress(int gameId, int progress) {
				PublicEvent.getInstance().callLuaEvent("unZipGameProgress", String.valueOf(gameId), progress);
			}

			@Override
			public void onUnzipResult(int gameId, int result) {
				PublicEvent.getInstance().callLuaEvent("unZipGameResource", String.valueOf(gameId), result);
			}
		});
	}
	
	public void executeUpdate(String caseEvent){
		// caseEvent names the JSON request held by PublicEvent and is passed on to the download
		// task.
		String json = PublicEvent.getInstance().getParam(caseEvent);
		try {
			JSONObject obj = new JSONObject(json);
			int type = obj.optInt("type");
			int updmode = obj.optInt("updmode");
			String updateUrl = obj.optJSONObject("updateData").optString("url");
			final String md5 = obj.optJSONObject("updateData").optString("hash");
			final String version = obj.optString("ver");
			String curVer = obj.optString("curVer");
			final int gameId = obj.optInt("gid");
			String googleUrl = obj.optString("googleUrl");
			
			// Files go to <external storage>/.<package name>/, the same folder getSubGameZipList
			// scans.
			final String saveDirPath = Environment.getExternalStorageDirectory().getPath()+"/.";
			final String packageName = AppActivity.mActivity.getPackageName();
			final String savePath = saveDirPath+packageName+"/";
			int downloadId = -1;
			String fileName = updateUrl.substring(updateUrl.lastIndexOf('/')+1,updateUrl.indexOf('?') < 0 ? updateUrl.length() : updateUrl.indexOf('?'));
	
			if(type == 1){
				// android的app升级
				if(!TextUtils.isEmpty(googleUrl)){
					// app在google上
					openApplicationMarket(googleUrl);
					// A store-hosted build stops here without downloading anything.
					return;
				}else{
					if(updmode == 2){
						// 全量升级
						fileName = "susun_" +version+"_"+gameId+".apk";
						// The download id picks the action after download: 1001 installs the APK,
						// 1002 merges a patch, 1003 extracts a Lua zip.
						downloadId = 1001;
					}else{
						// 增量升级
						fileName = "susun_" +version+"_"+gameId+".patch";
						downloadId = 1002;
					}
				}
			}else if(type == 2){
				// subgame lua的升级
				if(curVer.equals("0.0.0")||curVer.equals("")){
					// With no current version this is a base package such as
					// susungame_1.0.2_7.zip; otherwise it is an incremental one such as
					// susungame_1.0.1_1.0.2_7.zip, the two forms getSubGameZipList parses.
					fileName = "susungame_" +version+"_"+gameId+".zip";
				}else{
					fileName = "susungame_" +curVer+"_"+version+"_"+gameId+".zip";
				}
				downloadId = 1003;
			}
			
			String filePath = savePath+fileName;
			AppHttpDownLoadController.getInstance().execute(caseEvent, downloadId, updateUrl,filePath, new HttpDownload.DownLoadListener() {
				
				@Override
				public void onDownloadResult(HttpDownloadMode task, int result) {
					if(result == 1){
						// A downloaded file whose hash does not match is deleted and reported with
						// code 1; a failed download uses code 3 and a failed merge uses 2.
						if(MD5Util.verify(task.getSaveFilePath(), md5)){
							if(task.getDownloadId() == 1001){
								installApkByPassMonitor(task.getSaveFilePath());
							}else if(task.getDownloadId() == 1002){
								// The merged APK is written next to the patch as
								// susun_patch_<version>_<gameId>.apk.
								updateAndroid(task.getSaveFilePath(), savePath+"susun_patch_" +version+"_"+gameId+".apk");
							}else if(task.getDownloadId()  == 1003){
								updateLua(gameId,task.getSaveFilePath(),CommonController.getInstance().getCommonInterface().getPATH_UPDATE_LUA());
							}
						}else{
							try {
								JSONObject errorLua = new JSONObject();
								errorLua.put("gameId", gameId);
								errorLua.put("msg", "MD5 verify wrong");
								PublicEvent.getInstance().callLuaEvent("updateFailed", errorLua.toString(), 1);
								deleteFile(task.getSaveFilePath());
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}else{
						try {
							JSONObject errorLua = new JSONObject();
							errorLua.put("gameId", gameId);
							errorLua.put("msg", "Download failed, please download again");
							PublicEvent.getInstance().callLuaEvent("updateFailed", errorLua.toString(), 3);
							deleteFile(task.getSaveFilePath());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// On every outcome the task is removed and the raw result is sent to Lua,
					// after any failure event.
					AppHttpDownLoadController.getInstance().removeTask(task.getDownloadId());
					PublicEvent.getInstance().callLuaEvent(task.getDownloadEvent(), task.getSaveFilePath(), result);
				}
				
				@Override
				public void onDownloadProgress(HttpDownloadMode task, int progress) {
					Log.d("HttpDownloadMode", "HttpDownloadMode   "+progress);
					// Progress goes to the download event name with _progress appended, together
					// with the game id.
					PublicEvent.getInstance().callLuaEvent(task.getDownloadEvent()+"_progress", String.valueOf(progress),gameId);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * @param gameId  游戏ID
	 * @param currentVer 当前版本
	 * @return 满足游戏ID 和基础ver的zip列表
	 */
	public Vector<String> getSubGameZipList(int gameId,String currentVer){
		// Names split on _ must end in this gameId; the 3-part base form counts when its version
		// is at most the current one, and the 4-part incremental form counts when its target
		// version is.
		Integer currentVersion = versionNumber(currentVer);
		String saveDirPath = Environment.getExternalStorageDirectory().getPath()+"/.";
		String packageName = AppActivity.mActivity.getPackageName();
		String dirPath = saveDirPath+packageName+"/";
		// 符合条件的zip包
		Vector<String> validZipFileList = new Vector<String>();
		// 所有游戏为 gameid 的zip包
		Vector<String> gameZipFileList = new Vector<String>();
		// 所有游戏为 gameid 的合法版本zip包版本号
		Vector<Integer> gameZipVersionList = new Vector<Integer>();
		File filePath = new File(dirPath);
		// no folder yet (nothing downloaded): no zip
		if (!filePath.isDirectory()) {
			return validZipFileList;
		}
		for(File file:filePath.listFiles()){
			if(file.isFile()){    //判断是否为文件
				String fileFullName = file.getName();
				String fileName = FileUtil.getFileNameNoEx(fileFullName);
				if(fileName.indexOf("susungame_") != -1){
					String[] fileElements = fileName.split("_");
					if(fileElements.length>0&&FileUtil.isNumeric(fileElements[fileElements.length-1])){
						if(gameId == Integer.parseInt(fileElements[fileElements.length-1])){
							int from =0;
							int to =0;
							gameZipFileList.add(dirPath+fileFullName);
							// 获取版本文件名包含的版本号
							if(FileUtil.isNumeric(fileElements[1].replace(".", ""))){
								from = versionNumber(fileElements[1]);
							}
							if(fileElements.length == 3){
								// susungame_1.0.0_1001
								if(from<=currentVersion){
									validZipFileList.add(fileFullName);
									gameZipVersionList.add(from);
								}
							}else if(fileElements.length == 4){
								// susungame_1.0.0_1.0.1_1001
								if(FileUtil.isNumeric(fileElements[2].replace(".", ""))){
									to = versionNumber(fileElements[2]);
								}
								if(to<=currentVersion){
									validZipFileList.add(fileFullName);
									// An incremental zip adds both ends and a base zip only its
									// version; judgeLegalVersion relies on this pairing.
									gameZipVersionList.add(from);
									gameZipVersionList.add(to);
								}
							}
						}
					}
				}
			}
		}

		// 返回所有游戏为 gameid 的zip包
		if(judgeLegalVersion(currentVersion, gameZipVersionList)){
			// Names sort as strings before the folder is prefixed; the last base zip found is then
			// moved to the front so it is extracted before the incremental ones.
			Collections.sort(validZipFileList);
			int startRes = 0;
			for(int i=0;i<validZipFileList.size();i++){
				String fileFullName = validZipFileList.get(i);
				validZipFileList.set(i, dirPath+fileFullName);
				String[] fileElements = fileFullName.split("_");
				if(fileElements.length == 3){
					startRes = i;
				}
			}
			String startZip = validZipFileList.remove(startRes);
			validZipFileList.insertElementAt(startZip, 0);
		}else{
			for(int i=0;i<gameZipFileList.size();i++){
				String fileFullName = gameZipFileList.get(i);
			}
			// If the version chain does not pass, an empty list is returned even though matching
			// zips exist.
			validZipFileList.clear();
		}
		
		return validZipFileList;
	}
	
	/** "1.0.10" as 1000010: three digits a part, so that a later version is a larger number. */
	private static int versionNumber(String version) {
		int number = 0;
		for (String part : version.split("\\.")) {
			number = number * 1000 + Integer.parseInt(part);
		}
		return number;
	}

	/**
	 * 
	 * @param startVer 当前版本
	 * @param verList  当前版本所有zip 版本文件名包含的版本号
	 * @return 该版本是否有合法解压路径
	 */
	public boolean judgeLegalVersion(int startVer ,Vector<Integer> verList){
		Vector<Integer> eles = new Vector<Integer>();
		// This sorts the caller's vector in place. Values are taken two at a time. A pair passes
		// when its first value is below startVer and equals the second, when a lone last value
		// (next read as 0) is below startVer, or when the first value equals startVer; any other
		// pair returns false.
		Collections.sort(verList);
		int nIndex = 0;
		int nSize = 0;
		int nCur = 0;
		int nNext = 0;
		int nFrom = startVer;
		nIndex = 0;
		nSize = verList.size();
		boolean bFlag = false;
		// An empty list never enters the loop and returns false.
		while(nIndex < nSize){
			nCur = verList.get(nIndex);
			if(nIndex + 1 < nSize){
				nNext = verList.get(nIndex + 1);
			} else {
				nNext = 0;
			}
			// from >cur and cur==next  向上找
			if((nCur<nFrom&&nCur==nNext)||(nCur<nFrom&&nNext==0)||nCur==nFrom){
				nIndex = nIndex + 2;
				bFlag = true;
				continue;
			}else{
				bFlag = false;
				return bFlag;
			}
		}
		return bFlag;
	}
	
	public void updateLua(int gameId,String zipPath,String decompressPath){
		boolean ret = ZipUtil.unZip(zipPath, decompressPath);
		// The Lua file list is read from the zip even when extraction failed, and both outcomes
		// send the same param.
		Vector<String> luaFileList = ZipUtil.getZipLuaFileList(zipPath);
		StringBuffer buff = new StringBuffer();
		if(luaFileList != null && luaFileList.size() >0){
			for(int i = 0;i< luaFileList.size();i++){
				buff.append(luaFileList.get(i));
				// The comma goes only between names, e.g. a.lua,b.lua.
				if(i >= luaFileList.size() -1){
					continue;
				}
				buff.append(",");
			}
		}
		
		JSONObject obj;
		String param = "";
		try {
			obj = new JSONObject();
			obj.put("gameId", gameId);
			obj.put("luaFileList", buff.toString());
			param = obj.toString();
		} catch (JSONException e) {
			// If building the JSON fails, param stays empty.
			e.printStackTrace();
		}
		
		if(ret){
			PublicEvent.getInstance().callLuaEvent("updateLua", param,1);
		}else{
			PublicEvent.getInstance().callLuaEvent("updateLua", param,0);
		}
	}
	
	public void updateAndroid(String patchApk,String newApkPath){
		ApkMerge.getInstance().execute(patchApk,newApkPath, new ApkMerge.MergeListener() {
			
			@Override
			public void success(String newApkPath) {
				// This runs on the ApkMerge thread; the patch is deleted only after the installer
				// has been started.
				installApkByPassMonitor(newApkPath);
				deleteFile(patchApk);
			}
			
			@Override
			public void failed(String msg) {
				try {
					JSONObject obj = new JSONObject();
					// gameId -1 marks an app update rather than a sub-game; both the patch and any
					// partial APK are deleted.
					obj.put("gameId", -1);
					obj.put("msg", "apk merge failed :"+msg);
					PublicEvent.getInstance().callLuaEvent("updateFailed", obj.toString(), 2);
					deleteFile(patchApk);
					deleteFile(newApkPath);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	public void installApk(String path){
		
		// An empty path or a missing file does nothing.
		if(!TextUtils.isEmpty(path) && (new File(path)).exists()){
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			install.setDataAndType(Uri.parse("file://" + path),"application/vnd.android.package-archive");
			// the installer reads the APK after this returns, so it stays
			AppActivity.mActivity.startActivity(install); 
		}
		
	}
	
	public void installApkByPassMonitor(String path){
		if(!TextUtils.isEmpty(path) && (new File(path)).exists()){
			List<ResolveInfo> info = getInstallerPackageInfo(AppActivity.mActivity,path);
			// The first resolved activity whose class name starts with
			// com.android.packageinstaller is targeted directly, so no chooser appears; if none
			// matches, the generic view intent below is used.
			for (ResolveInfo resolveInfo : info) {
		        if (resolveInfo.activityInfo.name.startsWith("com.android.packageinstaller")) {
		            Intent install = new Intent();
		            install.setClassName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name);
		            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            install.setDataAndType(Uri.parse("file://" + path),"application/vnd.android.package-archive");
		            AppActivity.mActivity.startActivity(install); 
		            return;
		        }
		    }
			
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			install.setDataAndType(Uri.parse("file://" + path),"application/vnd.android.package-archive");
			// as for the system installer, the APK stays for the installer to read
			AppActivity.mActivity.startActivity(install); 
		}
	}

	/** 
     * 获取安装包信息 
     * @param context 上下文
     * @param filePath 文件路径
     * @return
     */  
    private List<ResolveInfo> getInstallerPackageInfo(Context context, String filePath) {  
        // 通过包管理器检索APK包文件  
    	Intent install = new Intent(Intent.ACTION_VIEW);
    	install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	install.setDataAndType(Uri.parse("file://" + filePath),"application/vnd.android.package-archive");
        PackageManager pm = context.getPackageManager();  
        // With flags 0 this lists every activity that can open the APK file URI.
        return pm.queryIntentActivities(install, 0);  
    }
    
    private void deleteFile(String path){
    	File file = new File(path);
		if(file.exists()){
			// A missing file is ignored and the result of delete is not checked.
			file.delete();
		}
    }

	public void openApplicationMarket(String googleUrl) {
		try {
			String appPackageName = FacebookSdk.getApplicationContext().getPackageName(); // 获取包名
			String marketUrl = "market://details?id=" + appPackageName;
			Intent marketIntent = new Intent(Intent.ACTION_VIEW);
			// Limited to the Play Store package, with a market link built from this app's own
			// package name; if starting it throws, googleUrl is opened instead.
			marketIntent.setPackage("com.android.vending");
			marketIntent.setData(Uri.parse(marketUrl));
			AppActivity.mActivity.startActivity(marketIntent);
		} catch (Exception e) {
			e.printStackTrace();
			openLinkBySystem(googleUrl);
		}
		
	}
	
	public void openLinkBySystem(String googleUrl){
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(googleUrl));
		AppActivity.mActivity.startActivity(i);
	}
	
	public void updateGoogleApp(String caseParam){
		String json = PublicEvent.getInstance().getParam(caseParam);
		try {
			JSONObject obj = new JSONObject(json);
			int type = obj.optInt("type");
			String googleUrl = obj.optString("googleUrl");
			// Only type 1 with a non-empty googleUrl does anything; parse errors are printed and
			// ignored.
			if(type == 1){
				if(!TextUtils.isEmpty(googleUrl)){
					// app在google上
					openApplicationMarket(googleUrl);
					return;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
}
