package com.lanveria.chess;

/**
 * Thin UCI command wrapper around the JockfishEngine process.
 */
public class Core {
	private JockfishEngine jockfish;

	public Core() {
		jockfish = new JockfishEngine();
	}

	public void setUCI() {
		this.write("uci");
	}

	public void writeCommand(String command) {
		this.write(command);
	}
	
	public String read() {
		return jockfish.read();
	}

	public void write(String command) {
		jockfish.write(command);
	}
	
	public void flush(){
		// Sends isready and reads up to readyok, dropping any output still queued.
		jockfish.read();//清空缓冲区
	}

	public void stopEngin() {
		this.flush();
		this.write("stop");
	}

	public void quitEngine() {
		// "quit" is written before the streams are closed; after closing, any further write or
		// read fails.
		this.write("quit");
		if (jockfish != null) {
			jockfish.closeEngine();
			jockfish = null;
		}
	}

	public String readLine() {
		return jockfish.readLine().trim();
	}	
}
