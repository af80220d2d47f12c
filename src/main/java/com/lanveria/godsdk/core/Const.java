/*
 * Integer ids for carrier and payment channels, numbered 1 through 14 with no gaps.
 */
package com.lanveria.godsdk.core;

public class Const {
	/** 赛维林移动运营商支付 */
	public static final int SEVELIN = 3;
	/**  智能通道运营商 ->移动支付 1:tri 2:smartfren 3:SEVELIN 4:vntelco 5:bca */
	public static final int TRI = 1;
	public static final int SMARTFREN = 2;
	public static final int VNTELCO = 4;
	public static final int BCA = 5;
	/**
	 * Ids from 6 up extend the 1 to 5 list in the comment above.
	 */
	public static final int BERSAMA = 6;
	public static final int UPOINTHRN = 7;
	public static final int UPOINT = 8;
	public static final int INDOSAT = 9;
	public static final int XLAIRTIME = 10;  
	public static final int XLHRN = 11; 
	public static final int MPOINT = 12; 
	public static final int DPOINT = 13; 
	public static final int CELCOM = 14; 
}
