package com.lanveria.godsdk.core;

/**
 * What GodSDK's parts share: a type, and a debug mode and tag for their Debug log.
 */
public interface IPlugin {

	PluginType getPluginType();

	/**
	 * Debug checks this on each info and debug line, so a change takes effect at once.
	 */
	boolean getDebugMode();

	void setDebugMode(boolean debugMode);

	String getDebugTag();
}
