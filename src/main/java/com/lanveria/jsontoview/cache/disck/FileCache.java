/*
 * Keeps small JSON files in one shared directory: under huodongId on external storage when it is
 * mounted, otherwise in the app cache directory. Writers turn push fields or a JSONArray into
 * name.json, readers return the File or its text, and clean-up deletes either by a fixed name or
 * by the appid prefix. The static cacheDir is set only in the constructor, so getInstance or the
 * constructor must run before any other member, including the static clearHuodongIdCache, is used.
 */
package com.lanveria.jsontoview.cache.disck;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.solmelor.data.StaticParameter;
import com.nostra13.universalimageloader.utils.L;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONStringer;

/**
 * 用于接收强推和活动id的缓存
 * 
 */
public class FileCache {
	/**
	 * Static and reassigned by every constructor call, so all instances and the static methods
	 * share whichever directory was resolved last; it is null until the first construction.
	 */
	public static File cacheDir;
	private static FileCache instance;
	private static final String TAG = "FileCache";

	public FileCache(Context context) {
		// 有SD卡时使用SD卡上的huodongId目录，否则使用应用缓存目录
		boolean exits = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (exits) {
			cacheDir = new File(Environment.getExternalStorageDirectory(),
					"huodongId");
			Log.d(TAG, "has SD cacheDir path:" + cacheDir.getAbsolutePath());
		} else {
			cacheDir = context.getCacheDir();
			Log.d(TAG, "no SD cacheDir path:" + cacheDir.getAbsolutePath());
		}
		// The mkdirs result is not checked; if the directory cannot be created, later writes hit a
		// FileNotFoundException inside their own catch blocks and return false.
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		Log.d(TAG, " final cacheDir path:" + cacheDir.getAbsolutePath());
	}

	// 单例模式
	public static FileCache getInstance() {
		if (instance == null) {
			synchronized (FileCache.class) {
				if (instance == null) {
					// The context is read from StaticParameter only on first creation; when
					// external storage is not mounted the constructor calls getCacheDir on it, so
					// it must already be set by then.
					Context context = StaticParameter._context;
					instance = new FileCache(context);
				}
			}
		}
		return instance;
	}

	/**
	 * 根据文件名获取本地文件
	 * 
	 * @param 文件名
	 * @return 如果文件存在，则返回文件，否则返回null
	 */
	public File getFile( String fileName) {
		// The name gets .json appended, e.g. huodongArray becomes huodongArray.json; a missing
		// file yields null rather than an exception.
		File f = new File(cacheDir.getAbsolutePath().toString(), fileName + ".json");
		if (f.exists()) {
			Log.d(TAG, "本地文件存在");
			return f;
		}
		
		return null;

	}

	/**
	 * 将推送json数据写入本地
	 * 
	 * @return 是否写入成功
	 */
	public boolean writeToPushFile(String count,String year,String month,String day,String record) {  
		// The name is built from appid and push_actid, e.g. appid 100 and push_actid 7 give
		// 100_7.json, the pattern clearRelatedCache later matches on the appid part.
		File file = new File(cacheDir.getAbsoluteFile().toString(), StaticParameter.appid
				+ "_" + StaticParameter.push_actid + ".json");
		boolean result = false;
        FileOutputStream out=null;
        try {
        	 //将json推送数据写入文件缓存
        	  JSONStringer stringer = new JSONStringer();   
              // Produces one flat object with all five values stored as strings, e.g.
              // {"count":"3","year":"2020",...,"record":"..."}.
              stringer.object().key("count").value(count)
                               .key("year").value(year)   
                               .key("month").value(month)   
                               .key("day").value(day)
                               .key("record").value(record)
                               .endObject();
              // Opened without append, so each call replaces the previous push record instead of
              // adding to it.
              out = new FileOutputStream(file); 
              // Encoded with the platform default charset, the same one getStringFile uses to
              // decode.
              byte[] bytes = stringer.toString().getBytes();
              out.write(bytes);
              out.flush();
              result=true;
          } catch (IOException e) {
        	  e.printStackTrace();
        	  Log.d(TAG, "appen push data error:"+e.toString());
        	  result=false;
          }
          catch (Exception e) {
        	  e.printStackTrace();
        	  Log.d(TAG, "write to push file error:"+e.toString());
        	  result=false;
          }finally{
        	  // A failed close is only logged and leaves result unchanged.
        	  if(out != null){
        		  try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
					Log.d(TAG, "close write to push file error:"+e.toString());
				}
        	  }
          }
		return result;
	}
	
	
	
	/**
	 * 将json数据写入本地
	 * 
	 * @param json数组
	 * @param 文件名
	 * @return 是否写入成功
	 */
	public boolean writeToHuodongIdFile(JSONArray jsonArray,String fileName) {  
		// The file is overwritten on each call; the array is written as the compact text from
		// JSONArray.toString.
		File file = new File(cacheDir.getAbsoluteFile().toString(), fileName + ".json");
		boolean result = false;
        FileOutputStream out=null;
        try {
        	 //将json数据写入缓存文件
              out = new FileOutputStream(file); 
              byte[] bytes = jsonArray.toString().getBytes();
              out.write(bytes);
              out.flush();
              result=true;
              Log.d(TAG, "JSONArray数据写入本地完成");
          } catch (IOException e) {
        	  e.printStackTrace();
        	  Log.d(TAG, "push huodongIdFile data error:"+e.toString());
        	  result=false;
          }
          catch (Exception e) {
        	  e.printStackTrace();
        	  Log.d(TAG, "write to push file error:"+e.toString());
        	  result=false;
          }finally{
        	  if(out != null){
        		  try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
					Log.d(TAG, "close write to push file error:"+e.toString());
				}
        	  }
          }
		return result;
	}
	
	/**
	 * 读取本地json文件内容为字符串
	 * 
     * @param key
     * @return
     */
    public String getStringFile(String key){  
    	File file = new File(cacheDir.getAbsoluteFile().toString(), key+ ".json");
        // A zero-length file is treated like a missing one and gives null, as does a read error.
        if(file.exists()&&file.length()>0){   
            InputStream is=null;  
            try {  
                is = new FileInputStream(file);  
                // The helper reads to end of stream but does not close it; the finally block below
                // owns closing.
                byte[] bytes = convertIsToByteArray(is);  
                return new String(bytes);
            } catch (IOException e) {  
                e.printStackTrace();  
                Log.d(TAG, "getStringFile error:"+e.toString());
            }finally{
            	if(is!=null){
            		try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
						Log.d(TAG, "getStringFile close input error:"+e.toString());
					} 
            	}
            }  
        }  
        return null;  
    } 
    
    /**
     * 将输入流转换为byte数组 
     * @param 输入流
     * @return byte数组
     * @throws java.io.IOException
     */
    public static byte[] convertIsToByteArray(InputStream is) throws java.io.IOException {
        // Reads 1024-byte chunks until read returns -1, e.g. a 2500-byte stream is copied as 1024,
        // 1024 and 452 bytes; an empty stream gives a zero-length array.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        try {
            int bytesRead;

            while ((bytesRead = is.read(buffer)) != -1) {
                baos.write(buffer, 0, bytesRead);
            }
            baos.flush();
            return baos.toByteArray();
        } finally {
            try {
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    } 
    
    /**
     * 清除活动号的缓存文件
     * @return
     */
    public static boolean clearHuodongIdCache() {
    	L.d(TAG,"清除活动号的缓存");
		// The fixed name is what writeToHuodongIdFile produces when called with the name
		// huodongArray.
		File tempFile = new File(cacheDir.getAbsoluteFile().toString(),"huodongArray.json");
		if (tempFile.exists()) {
			return tempFile.delete();
		}
		// An absent file counts as already cleared, so only a failed delete returns false.
		return true;
	}
    
    /**
     * 清除名称包含当前appid的缓存文件
     * @return
     */
    public boolean clearRelatedCache(){
    	// Bails out when either value is null, so the match string is never "null_".
    	if(StaticParameter.appid==null||StaticParameter.push_actid==null){
    		Log.d(TAG, "appid or act_push_id is null");
    		return false;
    	}else {
    		File dir = new File(cacheDir.getAbsolutePath().toString()); 
        	File[] files = dir.listFiles(); //所有文件 
        	// The match uses contains rather than startsWith, so with appid 100 both 100_7.json
        	// and 2100_x.json are deleted.
        	for (File file : files) {
				String name = file.getName();
				if (name.contains(StaticParameter.appid+"_")) {//包含当前游戏appid的文件
					Log.d(TAG, "清除强推文件:"+file.getName());
					// The delete result is ignored; the method returns true even if some files
					// stay.
					file.delete();
				}
			}
        	return true;
		}
    }
}
