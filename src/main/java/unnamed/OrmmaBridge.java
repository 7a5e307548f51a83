/*
 * Parses one JSON answer from the ad server into a ComponentGroup: first the group's start and
 * end, then one AdComponent per entry of the components array. Each entry passes through
 * AdComponent.ofType and has its fields copied across. Missing keys and JSON nulls become null for
 * text fields.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the ad server's JSON answer into a {@link ComponentGroup}.
 */
public final class OrmmaBridge {

	private final String response;

	public OrmmaBridge(final String response) {
		this.response = response;
	}

	/**
	 * Malformed JSON gives null. A component of unknown type or without timestamp is left out.
	 */
	public final ComponentGroup createComponents() {
		try {
			final JSONObject json = new JSONObject(response);
			final ComponentGroup group = new ComponentGroup();
			// optLong gives 0 when the key is missing or is not a number.
			group.setStart(json.optLong("start"));
			group.setEnd(json.optLong("end"));
			final JSONArray items = json.optJSONArray("components");
			// A missing components array yields an empty group, not null.
			for (int i = 0; items != null && i < items.length(); i++) {
				// A non-object entry throws JSONException here, which makes the whole answer null,
				// not just that entry.
				final JSONObject item = items.getJSONObject(i);
				// Checked before ofType, so an entry without a timestamp is skipped whatever its
				// type.
				if (item.isNull("timestamp")) {
					continue;
				}
				try {
					final AdComponent component = AdComponent.ofType(item.optString("type"));
					component.setLabel(text(item, "label"));
					component.setSource(text(item, "source"));
					component.setTarget(text(item, "target"));
					component.setFormat(text(item, "format"));
					component.setTimestamp(item.getLong("timestamp"));
					component.setPosition(text(item, "position"));
					component.setSize(text(item, "size"));
					component.setColor(text(item, "color"));
					component.setDuration(item.optInt("duration"));
					component.setStyle(text(item, "style"));
					component.setScript(text(item, "script"));
					// visible stays three-valued: null when absent, otherwise optBoolean, which is
					// false unless the value is true or the string "true".
					component.setVisible(item.isNull("visible") ? null : item.optBoolean("visible"));
					component.setHandler(text(item, "handler"));
					component.setCallback(text(item, "callback"));
					group.addComponent(component);
				} catch (UnknownComponentException e) {
					// left out
				}
			}
			return group;
		} catch (JSONException e) {
			return null;
		}
	}

	private static String text(final JSONObject item, final String name) {
		return item.isNull(name) ? null : item.optString(name);
	}
}
