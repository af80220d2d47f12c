package com.lanveria.jsontoview.tool;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanveria.R;
import com.lanveria.jsontoview.action.BaseAction;
import com.lanveria.jsontoview.action.BaseActionHelper;
import com.lanveria.jsontoview.adapter.CommonAdapter;
import com.lanveria.jsontoview.util.AnimationUtil;
import com.lanveria.jsontoview.util.L;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * Builds a View tree from a layout file. Each view is an object:
 * <pre>
 * {"name": "LinearLayout" (a ViewMapping name, or a class name such as
 *          com.lanveria.jsontoview.widget.CountdownView),
 *  "width" / "height": "fill_parent", "wrap_content" or standard pixels (DynamicProperty),
 *  "weight", "margin": [l, t, r, b], "padding": [l, t, r, b],
 *  "rules": ["alignParentTop", ...] (in a RelativeLayout), "gravity" / "layout_gravity":
 *          "center|top|bottom|left|right|center_horizontal|center_vertical",
 *  "orientation": "vertical", "background": "#aarrggbb", "visible": false,
 *  "text", "hint", "textSize", "textColor", "src": an image address,
 *  "tag": found by findViewWithTag, and the holder field of that name,
 *  "key": the data key of the view (ViewUtil and CommonAdapter fill it),
 *  "action": a BaseAction, "anim": an animation (AnimationUtil),
 *  "item": the layout of a list's rows, "style": the layout of a RadioGroup's buttons,
 *  "children": [views]}
 * </pre>
 * The root's tag is the holder; the key-to-view map is under R.attr.actionBarSize.
 */
public class DynamicView {

	private static final String TAG = "DynamicView";

	/**
	 * The last Activity passed in; each createView with an Activity replaces it.
	 */
	public static Activity context;

	/** The tag key under which a layout's root holds its dialog. */
	public static final int dialog_tag = R.id.dialog_tag;

	/** The next id to give a built view. */
	public static int mCurrentId = 1;

	/** A view without holder, such as a list row. */
	public static View createView(ViewGroup parent, Context context, JSONObject json) {
		// No map, so it is built as a root with its own key map.
		return createView(parent, context, json, null, null);
	}

	/**
	 * @param map the key-to-view map of the tree; null for a root, which gets a new one
	 * @param holderClass the holder of the root, or null
	 * @return the view, or null when the layout names no view that can be built
	 */
	public static View createView(ViewGroup parent, Context context, JSONObject json,
			HashMap<String, View> map, Class holderClass) {
		if (context instanceof Activity) {
			DynamicView.context = (Activity) context;
		}
		// A root is a call without a map; nested builds share the root's map, so all keys of one
		// tree land in one map.
		boolean root = map == null;
		if (root) {
			map = new HashMap<String, View>();
		}
		Object holder = null;
		try {
			if (root && holderClass != null) {
				// The holder class needs a public no-argument constructor.
				holder = holderClass.newInstance();
			}
			View view = build(parent, context, json, map, holder);
			if (root) {
				// Only the root carries the map; its children do not.
				view.setTag(R.attr.actionBarSize, map);
				if (holder != null) {
					// Replaces the plain tag set in build, so with a holder the root cannot be
					// found by its own "tag".
					view.setTag(holder);
				}
			}
			return view;
		} catch (Exception e) {
			L.e(TAG, "layout not built: " + e);
			return null;
		}
	}

	private static View build(ViewGroup parent, Context context, JSONObject json,
			HashMap<String, View> map, Object holder) throws Exception {
		ViewMapping mapping = new ViewMapping(json, context);
		// An unknown ViewMapping name is taken as a class name; that class needs a public
		// (Context) constructor, or the whole tree fails.
		View view = mapping.name != ViewMapping.NAME.NO_VALID ? mapping.reflexView()
				: (View) Class.forName(ViewMapping.getName(json.getString("name")))
						.getConstructor(Context.class).newInstance(context);
		// Ids go parent before children, in build order.
		view.setId(mCurrentId++);
		if (parent != null) {
			// The root gets no layout params here; the parent decides each child's params type,
			// and the caller adds the root.
			view.setLayoutParams(layoutParams(parent, json));
		}
		apply(view, json);

		// null only when "tag" is absent.
		String tag = json.optString("tag", null);
		if (tag != null) {
			view.setTag(tag);
			if (holder != null) {
				try {
					// Public fields only; a field of a type the view does not fit throws
					// IllegalArgumentException and fails the tree.
					Field field = holder.getClass().getField(tag);
					field.set(holder, view);
				} catch (NoSuchFieldException e) {
					// a tag that is no holder field
				}
			}
		}
		if (json.has("key")) {
			// A repeated key: the later view replaces the earlier one in the map.
			map.put(json.getString("key"), view);
		}
		if (json.has("style")) {
			// Kept on the view, not applied here.
			view.setTag(R.attr.actionBarStyle, json.getJSONObject("style"));
		}
		// "item" is ignored on views that are not lists.
		if (view instanceof AbsListView && json.has("item")) {
			((AbsListView) view).setAdapter(new CommonAdapter(context, json.getJSONObject("item")));
		}
		JSONArray children = json.optJSONArray("children");
		if (children != null && view instanceof ViewGroup) {
			for (int i = 0; i < children.length(); i++) {
				((ViewGroup) view).addView(build((ViewGroup) view, context, children.getJSONObject(i), map, holder));
			}
		}
		if (json.has("action")) {
			// Bound after the children are added and the tag is set.
			BaseActionHelper.applyAction(view, new BaseAction(json.getJSONObject("action")));
		}
		if (json.has("anim")) {
			// "anim" must be an object here; a string throws and fails the tree.
			AnimationUtil.start(view, json.getJSONObject("anim"));
		}
		return view;
	}

	private static void apply(View view, JSONObject json) throws Exception {
		JSONArray padding = json.optJSONArray("padding");
		if (padding != null) {
			// Left and right scale with width, top and bottom with height; missing entries are 0,
			// so [10] pads only the left.
			view.setPadding(size(padding, 0, 0), size(padding, 1, 1), size(padding, 2, 0), size(padding, 3, 1));
		}
		if (json.has("background")) {
			// An unknown colour throws IllegalArgumentException and fails the tree.
			view.setBackgroundColor(Color.parseColor(json.getString("background")));
		}
		if (json.has("visible")) {
			// false gives GONE, so the view takes no space.
			view.setVisibility(json.getBoolean("visible") ? View.VISIBLE : View.GONE);
		}
		if (json.has("gravity")) {
			int gravity = gravity(json.getString("gravity"));
			// Ignored on other view types.
			if (view instanceof TextView) {
				((TextView) view).setGravity(gravity);
			} else if (view instanceof LinearLayout) {
				((LinearLayout) view).setGravity(gravity);
			} else if (view instanceof RelativeLayout) {
				((RelativeLayout) view).setGravity(gravity);
			}
		}
		// Always set, on RadioGroups too: anything but "vertical", a missing value included, gives
		// HORIZONTAL.
		if (view instanceof LinearLayout) {
			((LinearLayout) view).setOrientation("vertical".equals(json.optString("orientation"))
					? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			if (json.has("text")) {
				text.setText(json.getString("text"));
			}
			if (json.has("hint")) {
				text.setHint(json.getString("hint"));
			}
			if (json.has("textSize")) {
				// Pixels scaled by screen width, so text grows with width, not with density or
				// height.
				text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						DynamicProperty.getRealSize(json.getString("textSize"), DynamicProperty.WIDTH));
			}
			if (json.has("textColor")) {
				text.setTextColor(Color.parseColor(json.getString("textColor")));
			}
		}
		if (view instanceof ImageView && json.has("src")) {
			((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
			// ImageLoader must be configured before this call.
			ImageLoader.getInstance().displayImage(json.getString("src"), (ImageView) view);
		}
	}

	private static int size(JSONArray sizes, int index, int type) {
		// A missing entry counts as "0"; a JSON number 12 is read as "12".
		return DynamicProperty.getRealSize(sizes.optString(index, "0"), type);
	}

	private static ViewGroup.LayoutParams layoutParams(ViewGroup parent, JSONObject json) throws Exception {
		// No width or height means wrap_content.
		int width = DynamicProperty.getRealSize(json.optString("width", "wrap_content"), DynamicProperty.WIDTH);
		int height = DynamicProperty.getRealSize(json.optString("height", "wrap_content"), DynamicProperty.HEIGHT);
		ViewGroup.MarginLayoutParams params;
		// Must come before LinearLayout, since RadioGroup is one and would otherwise get
		// LinearLayout params.
		if (parent instanceof RadioGroup) {
			params = new RadioGroup.LayoutParams(width, height, (float) json.optDouble("weight", 0));
		} else if (parent instanceof LinearLayout) {
			// No weight means 0.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height, (float) json.optDouble("weight", 0));
			if (json.has("layout_gravity")) {
				lp.gravity = gravity(json.getString("layout_gravity"));
			}
			params = lp;
		} else if (parent instanceof RelativeLayout) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
			JSONArray rules = json.optJSONArray("rules");
			for (int i = 0; rules != null && i < rules.length(); i++) {
				// An unknown rule name centres the view in its parent.
				lp.addRule(rule(rules.getString(i)));
			}
			params = lp;
		} else if (parent instanceof FrameLayout) {
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
			if (json.has("layout_gravity")) {
				lp.gravity = gravity(json.getString("layout_gravity"));
			}
			params = lp;
		} else if (parent instanceof AbsListView) {
			// Returned at once: list rows take no margins, since these params have none.
			return new AbsListView.LayoutParams(width, height);
		} else {
			// Any other parent gets plain margin params.
			params = new ViewGroup.MarginLayoutParams(width, height);
		}
		JSONArray margin = json.optJSONArray("margin");
		if (margin != null) {
			// Same scaling as padding: left and right with width, top and bottom with height.
			params.setMargins(size(margin, 0, 0), size(margin, 1, 1), size(margin, 2, 0), size(margin, 3, 1));
		}
		return params;
	}

	private static int rule(String name) {
		switch (name) {
		case "alignParentTop":
			return RelativeLayout.ALIGN_PARENT_TOP;
		case "alignParentBottom":
			return RelativeLayout.ALIGN_PARENT_BOTTOM;
		case "alignParentLeft":
			return RelativeLayout.ALIGN_PARENT_LEFT;
		case "alignParentRight":
			return RelativeLayout.ALIGN_PARENT_RIGHT;
		case "centerHorizontal":
			return RelativeLayout.CENTER_HORIZONTAL;
		case "centerVertical":
			return RelativeLayout.CENTER_VERTICAL;
		default:
			return RelativeLayout.CENTER_IN_PARENT;
		}
	}

	private static int gravity(String names) {
		// An empty string splits to one "" and gives CENTER.
		int gravity = 0;
		// Names are ORed: "center|top" gives TOP with horizontal centring, since TOP's bits cover
		// CENTER_VERTICAL's; "center" and any unknown word give CENTER.
		for (String name : names.split("\\|")) {
			switch (name.trim()) {
			case "top":
				gravity |= Gravity.TOP;
				break;
			case "bottom":
				gravity |= Gravity.BOTTOM;
				break;
			case "left":
				gravity |= Gravity.LEFT;
				break;
			case "right":
				gravity |= Gravity.RIGHT;
				break;
			case "center_horizontal":
				gravity |= Gravity.CENTER_HORIZONTAL;
				break;
			case "center_vertical":
				gravity |= Gravity.CENTER_VERTICAL;
				break;
			default:
				gravity |= Gravity.CENTER;
			}
		}
		return gravity;
	}
}
