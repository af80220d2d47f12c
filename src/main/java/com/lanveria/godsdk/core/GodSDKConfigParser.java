/*
 * Pull-parses the plugin list into Plugin objects in file order, each holding its class name, its
 * type text and its name-value params. Elements are matched by tag name alone, at any depth, so
 * plugin elements are found even outside a plugins element.
 */
package com.lanveria.godsdk.core;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads GodSDKPlugins.xml:
 * <pre>
 * &lt;plugins&gt;
 *   &lt;plugin className="..." pluginType="3"&gt;
 *     &lt;param name="..." value="..."/&gt;
 *   &lt;/plugin&gt;
 * &lt;/plugins&gt;
 * </pre>
 * A malformed file throws.
 */
public class GodSDKConfigParser {

	/**
	 * Attribute values are kept as read: a missing attribute becomes null, and pluginType stays
	 * text without conversion.
	 */
	public static class Plugin {
		private final String className;
		private final String pluginType;
		private final Map<String, String> params = new HashMap<String, String>();

		Plugin(String className, String pluginType) {
			this.className = className;
			this.pluginType = pluginType;
		}

		public String getClassName() {
			return className;
		}

		public String getPluginType() {
			return pluginType;
		}

		public Map<String, String> getParams() {
			return params;
		}
	}

	/**
	 * The stream is closed on success and on failure, so callers must not reuse it.
	 */
	public static List<Plugin> parse(InputStream is, String encoding) throws Exception {
		List<Plugin> plugins = new ArrayList<Plugin>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, encoding);
			// Holds the most recent plugin. It is never reset at the plugin's end tag, so a param
			// that follows a closing plugin tag still joins that plugin.
			Plugin current = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				if ("plugin".equals(parser.getName())) {
					current = new Plugin(parser.getAttributeValue(null, "className"),
							parser.getAttributeValue(null, "pluginType"));
					plugins.add(current);
				} else if ("param".equals(parser.getName()) && current != null) {
					current.params.put(parser.getAttributeValue(null, "name"),
							parser.getAttributeValue(null, "value"));
				}
			}
		} finally {
			is.close();
		}
		return plugins;
	}
}
