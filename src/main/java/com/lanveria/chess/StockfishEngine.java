/*
 * Runs a Stockfish binary as a child process and talks to it over stdin and stdout. The
 * constructor copies the binary matching the device ABI from assets and starts it, then starts a
 * listener thread that reads every output line. Normally each line is posted to the main thread,
 * turned into JSON by onReceive and sent to Lua as a chessCommand event. While read() runs, the
 * volatile reading flag makes the listener put lines on the queue instead, so a synchronous caller
 * gets the output up to readyok.
 */
package com.lanveria.chess;

import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.lanveria.made.AppActivity;
import com.lanveria.platform.interactive.PublicEvent;
import com.lanveria.utils.Streams;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class StockfishEngine {
	private Process stockfish;
	private BufferedReader reader;
	private OutputStreamWriter writer;
	private Handler handler;
	// While read() waits for readyok, the listener thread hands the engine's lines to it here.
	private final LinkedBlockingQueue<String> readLines = new LinkedBlockingQueue<String>();
	private volatile boolean reading;

	public StockfishEngine() {
		// 按CPU架构从assets拷贝引擎可执行文件并启动进程
		String stockfishPath;
		boolean isX86 = false;
		String[] abis;
		if (Build.VERSION.SDK_INT >= 21)
			abis = Build.SUPPORTED_ABIS;
		else
			abis = new String[] { Build.CPU_ABI, Build.CPU_ABI2 };
		// The x86 binary is chosen if any listed ABI is x86; every other device gets the armeabi
		// binary.
		for (String item : abis) {
			if (item.equals("x86")) {
				isX86 = true;
				break;
			}
		}
		stockfishPath = AppActivity.mActivity.getFilesDir() + "/STOCKFISH";
		final Runtime runtime = Runtime.getRuntime();
		try {
			InputStream is;
			if (isX86)
				is = AppActivity.mActivity.getAssets().open("stockfish/stockfish-x86");
			else
				is = AppActivity.mActivity.getAssets().open("stockfish/stockfish-armeabi");
			final FileOutputStream os = new FileOutputStream(stockfishPath);
			Streams.copy(is, os);
			is.close();
			os.flush();
			os.close();
			// The copied file needs execute permission before exec; a failed copy or chmod is only
			// logged, and starting the process is still tried.
			runtime.exec("chmod 777 " + stockfishPath).waitFor();
		} catch (InterruptedException e) {
			Log.w("StockFish", e.getMessage());
		} catch (IOException e) {
			Log.w("StockFish", e.getMessage());
		}
		try {
			// A failed start leaves reader and writer null, so the listener loop never runs.
			stockfish = runtime.exec(stockfishPath, null, AppActivity.mActivity.getFilesDir());
			reader = new BufferedReader(new InputStreamReader(stockfish.getInputStream()));
			writer = new OutputStreamWriter(stockfish.getOutputStream());
		} catch (Exception e) {
			e.printStackTrace();
		}
		AppActivity.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The Handler is created on the UI thread, so lines posted through it run
				// onReceive on the main thread.
				handler = new Handler();
				new Thread() {
					@Override
					public void run() {
						try {
							// No reader (the engine did not start) or a closed one ends the thread.
							while (reader != null) {
								final String line = reader.readLine();
								// A null line means the engine output ended, so the reader thread
								// stops; a read() still waiting gets "".
								if (line != null) {
									Log.e("StockFish", line);
									if (reading) {
										readLines.add(line.concat("\n"));
										continue;
									}
									handler.post(new Runnable() {
										@Override
										public void run() {
											onReceive(line);
										}
									});
								} else {
									Log.i("StockFish", "Engine Closed");
									readLines.add("");
									break;
								}
							}
						} catch (IOException e) {
							Log.w("StockFish", e.getMessage());
						}
					}
				}.start();
			}
		});
	}

	public void onReceive(String line) {
		Log.d("====onReceive===", line);
		JSONObject out = new JSONObject();
		if (line.contains("bestmove")) {
			// For a line such as bestmove e2e4 ponder e7e5, the second token e2e4 is sent. A Fen
			// line sends everything after its first space, and any other line sends an empty
			// object.
			String bestmove = (line.split(" ", 3))[1];
			try {
				out.put("bestmove", bestmove);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (line.contains("Fen")) {
			String fen = (line.split(" ", 2))[1];
			try {
				out.put("fen", fen);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				PublicEvent.getInstance().callLuaEvent("chessCommand", out.toString());
			}
		});
	}

	public void closeEngine() {
		if (reader != null) {
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			reader = null;
		}
		if (writer != null) {
			try {
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			writer = null;
		}
	}

	/**
	 * Collects output up to "readyok"; meanwhile the listener thread passes the lines it reads to
	 * readLine() instead of to Lua.
	 */
	public String read() {
		StringBuffer fen = new StringBuffer();
		// reading is set before isready is written so that the listener already queues the reply
		// instead of posting it to Lua.
		reading = true;
		write("isready");
		String line;
		try {
			while (true) {
				line = readLine();
				// 空串表示读取失败或流已结束
				if (line.isEmpty()) {
					break;
				}
				if (line.equals("readyok\n")) {
					return fen.toString();
				} else {
					fen.append(line);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			reading = false;
		}
		return fen.toString();
	}

	public String readLine() {
		String out = "";
		try {
			if (reading) {
				// While reading, lines come from the listener's queue and already end in a
				// newline; otherwise the stream is read here directly. Any exception gives the
				// empty string that read() treats as the end.
				return readLines.take();
			}
			String text = reader.readLine();
			out = text.concat("\n");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return out;
	}

	public void write(String command) {
		try {
			// Each command is newline-terminated and flushed so the engine sees it at once.
			writer.write(command + "\n");
			writer.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
