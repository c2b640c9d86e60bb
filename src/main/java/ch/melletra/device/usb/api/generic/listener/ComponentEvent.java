/*
 * Holds, unchangeable, a component and the float value reported for it, as passed to
 * componentPerformed.
 */
package ch.melletra.device.usb.api.generic.listener;

import ch.melletra.device.usb.api.generic.Component_I;

public class ComponentEvent {
	private final Component_I component;
	private final float value;

	public ComponentEvent(Component_I component, float value) {
		this.component = component;
		this.value = value;
	}

	public Component_I getComponent() {
		return component;
	}

	public float getValue() {
		return value;
	}
}
