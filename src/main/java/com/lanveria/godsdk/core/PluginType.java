package com.lanveria.godsdk.core;

/**
 * Plugin types. The pluginType of GodSDKPlugins.xml is a bit mask of these: a plugin is of a
 * type when its mask holds all of the type's bits.
 */
public enum PluginType {
	/**
	 * The values are powers of two, so masks combine: 3 is SDK and IAP.
	 */
	SDK(1),
	IAP(2),
	ACCOUNT(4);

	private final int type;

	PluginType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
