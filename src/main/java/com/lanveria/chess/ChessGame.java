/*
 * Keeps one lazily created Core and forwards Lua chess commands to it. quitEngine clears both the
 * engine and the singleton, so the next getInstance builds a new Core and starts a fresh engine
 * process.
 */
package com.lanveria.chess;

import com.lanveria.platform.interactive.PublicEvent;

public class ChessGame {

	private static ChessGame m_chessGame;
	
	public Core engine = new Core();

	public static ChessGame getInstance() {
		if (m_chessGame == null) m_chessGame = new ChessGame();
		return m_chessGame;
	}

	public void openEngine() {
		Core engine = getInstance().engine;
		if (engine != null) {
			engine.setUCI();
		}
	}

	public void writeCommand(String jsonstr) {
		String command = PublicEvent.getInstance().getParam(jsonstr);
		engine.writeCommand(command);
	}

	public void stopEngine() {
		engine.stopEngin();
	}

	public void quitEngine() {
		if (engine != null) {
			engine.quitEngine();
			engine = null;
		}
		m_chessGame = null;
	}
}
