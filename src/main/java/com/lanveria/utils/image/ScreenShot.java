/*
 * Captures the GL framebuffer as a Bitmap. When the stored flag for methodName is 1, it writes the
 * Bitmap as a PNG under the image path and reports that path. saveGLPixels reads raw RGBA pixels
 * and converts them to Bitmap layout, and savePic compresses the result and reports success or
 * failure to methodName.
 */
package com.lanveria.utils.image;

import android.graphics.Bitmap;
import android.opengl.GLES10;

import com.lanveria.made.AppActivity;
import com.lanveria.platform.interactive.InitializationEvents;
import com.lanveria.platform.interactive.PublicEvent;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.IntBuffer;

public class ScreenShot {
		
		

	    private Bitmap saveGLPixels(int x, int y, int w, int h, Bitmap.Config config) {
	
	        int pixBuffer[] = new int[w * h];
	        int pixSource[] = new int[w * h];
	
	        IntBuffer buf = IntBuffer.wrap(pixBuffer);
	        buf.position(0);
	        // glReadPixels needs the GL context to be current on the calling thread.
	        GLES10.glReadPixels(x, y, w, h, GLES10.GL_RGBA, GLES10.GL_UNSIGNED_BYTE, buf);
	        // flip rows vertically and swap the red and blue channels
	        int offset1, offset2;
	        for (int i = 0; i < h; i++) {
	            offset1 = i * w;
	            offset2 = (h - i - 1) * w;
	            // GL rows start at the bottom, so row i lands at row h-i-1 (with h = 1080, row 0
	            // becomes row 1079). The mask keeps alpha and green and the shifts swap the other
	            // two bytes, so 0xFF0000FF becomes 0xFFFF0000.
	            for (int j = 0; j < w; j++) {
	                int texturePixel = pixBuffer[offset1 + j];
	                int blue = (texturePixel >> 16) & 0xff;
	                int red = (texturePixel << 16) & 0x00ff0000;
	                int pixel = (texturePixel & 0xff00ff00) | red | blue;
	                pixSource[offset2 + j] = pixel;
	            }
	        }
	
	        return Bitmap.createBitmap(pixSource, w, h, config);
	    }
	
	    private void savePic(Bitmap bitmap, String path, Bitmap.CompressFormat format,String methodName) {
	        FileOutputStream fout = null;
	        try {
	
	            fout = new FileOutputStream(path);
	            // PNG is lossless, so the quality value 90 is ignored for it.
	            bitmap.compress(format, 90, fout);
	            fout.flush();
	            fout.close();
	            
	            // Success returns here, so the failure report below runs only after a caught
	            // exception.
	            PublicEvent.getInstance().callLuaEvent(methodName,path,1);
	            return;
	
	        } catch (FileNotFoundException e) {
	            e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	        PublicEvent.getInstance().callLuaEvent(methodName,"将bitmap转换成文件出错",0);
	    }
	    
	    public void executeScreenShot(String imageName,String methodName) {
			int isSave = AppActivity.mActivity.dict_get_int(methodName,methodName,1);

	        AppActivity.mActivity.dict_get_int(methodName,methodName,0);
	        final Bitmap b = saveGLPixels(0, 0, AppActivity.mScreenWidth, AppActivity.mScreenHeight, Bitmap.Config.ARGB_8888);
	
	        // Any other value still captures the screen but writes nothing and sends no callback.
	        if (isSave == 1) {
	            savePic(b, InitializationEvents.getInstance().getmImagePath()+ imageName, Bitmap.CompressFormat.PNG,methodName);
	        } 
	        
	
	
	    }

    }
