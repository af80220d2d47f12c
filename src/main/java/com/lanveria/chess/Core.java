/*
 * Constructing a Core starts its own StockfishEngine.
 */
package com.lanveria.chess;

/**
 * Thin UCI command wrapper around the StockfishEngine process.
 */
public class Core {
	private StockfishEngine stockfish;

	public Core() {
		stockfish = new StockfishEngine();
	}

	public void setUCI() {
		this.write("uci");
	}

	public void writeCommand(String command) {
		this.write(command);
	}
	
	public String read() {
		return stockfish.read();
	}

	public void write(String command) {
		stockfish.write(command);
	}
	
	public void flush(){
		stockfish.read();//清空缓冲区
	}

	public void stopEngin() {
		// Pending output is drained through read(), which waits for readyok, before stop is sent.
		this.flush();
		this.write("stop");
	}

	public void quitEngine() {
		// quit is written while the writer is still open; then the streams are closed and the
		// reference is cleared.
		this.write("quit");
		if (stockfish != null) {
			stockfish.closeEngine();
			stockfish = null;
		}
	}

	public String readLine() {
		return stockfish.readLine().trim();
	}	
}
