package com.lanveria.godsdk.core.utils;

import android.content.Context;

import com.lanveria.godsdk.core.Const;

/**
 * Mobile operators the payment server knows, by the SIM's MCC and MNC; the server's ids are
 * those of Const.
 */
public enum Operator {
	TRI(Const.TRI, "51089"),
	SMARTFREN(Const.SMARTFREN, "51009", "51028"),
	INDOSAT(Const.INDOSAT, "51001", "51021"),
	XL(Const.XLAIRTIME, "51011"),
	CELCOM(Const.CELCOM, "50219", "50213"),
	/**
	 * No codes, so the loop never returns it; it is only the fallback, with server id 0.
	 */
	UNKNOWN(0);

	private final int idInServer;
	private final String[] simOperators;

	Operator(int idInServer, String... simOperators) {
		this.idInServer = idInServer;
		this.simOperators = simOperators;
	}

	public int getIdInServer() {
		return idInServer;
	}

	public static Operator getCurrentOperator(Context context) {
		String sim = NetworkUtils.getSimOperator(context);
		// Declaration order decides: if a code appeared under two operators, the first would win.
		for (Operator operator : values()) {
			for (String code : operator.simOperators) {
				// Called on the constant, so a null SIM operator matches nothing and gives
				// UNKNOWN.
				if (code.equals(sim)) {
					return operator;
				}
			}
		}
		return UNKNOWN;
	}
}
