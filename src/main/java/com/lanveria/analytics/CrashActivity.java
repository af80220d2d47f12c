/*
 * Screen shown after a crash. onCreate loads the layout, wires the two buttons and shows the
 * "error" string from the starting Intent. handleException reads logcat, adds a header with the
 * SDK level, device and app version, writes all of it to a log file on external storage, and also
 * shows it on screen. It uses crashText, so it only works after onCreate. Restart opens the game
 * activity named by CommonController and finishes this one; close ends the process with status 1.
 */
package com.lanveria.analytics;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanveria.CommonController;

import common.boyaa.com.commonsdk.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

public class CrashActivity extends Activity implements View.OnClickListener {
    
	private TextView crashText;
	private Button restart;
	private Button close;
	
	@SuppressWarnings("deprecation")
	public void handleException() {
	    PackageManager manager = this.getPackageManager();
	    // Stays null if the package lookup fails; the header then shows "(null)" as the app
	    // version.
	    PackageInfo info = null;
	    try {
	        info = manager.getPackageInfo(this.getPackageName(), 0);
	    } catch (PackageManager.NameNotFoundException e) {
	    }

	    String model = Build.MODEL;
	    // Adds the manufacturer only when the model does not already start with it, e.g.
	    // manufacturer "Foo" and model "X1" give "Foo X1".
	    if (!model.startsWith(Build.MANUFACTURER)) {
	        model = Build.MANUFACTURER + " " + model;
	    }
	    

	    // The path is the external storage root, then "/." plus the package name, then
	    // "/susunLog/log.txt". Each call rewrites the file, and the folder is not created here, so
	    // a missing folder throws an IOException that is caught below.
	    String logPath = Environment.getExternalStorageDirectory() + "/" + "."+ this.getPackageName()+ "/susunLog/" + "log.txt";
	    File outputFile = new File(logPath);
	    Process process = null;
	    InputStreamReader reader = null;
	    FileWriter writer = null;
	    try {
	    	//判断sdk版本
	    	int sdkInt = android.os.Build.VERSION.SDK_INT;
	        String cmds ="logcat -d -v time";
	    	// On SDK 15 or lower, only the susunLog, dalvikvm and System.err tags are kept at
	    	// verbose level and *:s hides all others; later SDKs get the full dump. The -d flag
	    	// makes logcat dump and exit, so the read loop ends.
	    	if (sdkInt <= 15) {
	    		cmds = "logcat -d -v time susunLog:v dalvikvm:v System.err:v *:s";
			}
	        process = Runtime.getRuntime().exec(cmds);
	        reader = new InputStreamReader(process.getInputStream());
	        writer = new FileWriter(outputFile);
	        
	        StringBuffer sb  = new StringBuffer("");
	        sb.append("Android version: " +  Build.VERSION.SDK_INT + "\n");
	        writer.write("Android version: " +  Build.VERSION.SDK_INT + "\n");
	        sb.append("Device: " + model + "\n");
	        writer.write("Device: " + model + "\n");
	        sb.append("App version: " + (info == null ? "(null)" : info.versionCode) + "\n");
	        writer.write("App version: " + (info == null ? "(null)" : info.versionCode) + "\n");
	     
	        // Reads up to 10000 chars per pass and copies each chunk to both the text and the file
	        // until read returns -1.
	        char[] buffer = new char[10000];
	        do 
	        {
	            int n = reader.read(buffer, 0, buffer.length);
	            if (n == -1) 
	                break;
	            sb.append(buffer, 0, n);
	            writer.write(buffer, 0 , n);
	        } while (true);
	        crashText.setText(sb.toString());
	        
	        reader.close();
	        writer.close();
	    } catch (IOException e) {
	        if (writer != null) 
	            try {
	                writer.close();
	            } catch (IOException e1) {
	            }
	        if (reader != null)
	            try {
	                reader.close();
	            } catch (IOException e1) {
	            }
	    }

	}

	@Override
	public void onClick(View v) {
		int viewID = v.getId();
		// R.id.button is the restart button and R.id.button2 is the close button, as wired in
		// onCreate.
		if (viewID == R.id.button) {
			Intent intent = new Intent(CrashActivity.this,
					CommonController.getInstance().getCommonInterface().getGameActivityClass());
			startActivity(intent);
			finish();
		}else if(viewID == R.id.button2){
			System.exit(1);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crash);
		restart = findViewById(R.id.button);
		close = findViewById(R.id.button2);
		crashText = findViewById(R.id.crash_text);
		restart.setOnClickListener(this);
		close.setOnClickListener(this);
		// Expects the starting Intent to carry its crash message as a String extra named "error".
		Bundle bundle = getIntent().getExtras();
		String msgErr = (String) bundle.get("error");
		crashText.setText(msgErr);
	}
}
