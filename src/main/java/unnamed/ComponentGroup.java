package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Corresponds to a 'group' response object holding component objects.
 * 
 */
public final class ComponentGroup implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Bounds of the display window; nothing here checks that start precedes end.
	 */
	private long start, end;
	private List<AdComponent> components;
	
	public ComponentGroup() {
		// A new group holds an empty, non-null list.
		components = new ArrayList<AdComponent>();
	}
	
	/**
	 * Returns the timestamp for the start of this display window
	 */
	@SuppressWarnings("unused")
	private long getStart() {
		return start;
	}

	/**
	 * Sets the timestamp for the start of this display window
	 */
	public final void setStart(final long start) {
		this.start = start;
	}

	/**
	 * Returns the timestamp for the end of this display window
	 */
	public final long getEnd() {
		return end;
	}

	/**
	 * Sets the timestamp for the end of this display window
	 */
	public final void setEnd(final long end) {
		this.end = end;
	}

	/**
	 * Returns list of components in this group
	 */
	public final List<AdComponent> getComponents() {
		// Returns the live list, not a copy, so callers' changes affect this group.
		return components;
	}

	/**
	 * Sets list of components in this group
	 */
	@SuppressWarnings("unused")
	private void setComponents(final List<AdComponent> components) {
		this.components = components;
	}

	/**
	 * Adds a component to this group.
	 */
	public final void addComponent(final AdComponent component) {
		// ArrayList accepts duplicates and null, so both are kept.
		components.add(component);
	}

	/**
	 * Removes a component from this group.
	 */
	@SuppressWarnings("unused")
	private void removeComponent(final AdComponent component) {
		// remove(Object) matches with equals and drops only the first equal entry.
		if (components.contains(component))
			components.remove(component);
	}

	/**
	 * Removes the component at the specified zero-based index, if present.
	 */
	private void removeComponentAt(final int i) {
		// Out-of-range indexes, negatives included, are ignored instead of throwing.
		if (i < components.size() && i >= 0)
			components.remove(i);
	}

	/**
	 * Returns component at specified zero-based index, or null if out of range.
	 */
	private AdComponent getComponentAt(final int i) {
		// With 3 components, indexes 0 to 2 return entries; 3 or -1 return null.
		if (i < components.size() && i >= 0)
			return components.get(i);
		return null;
	}
}
