/*
 * Callbacks a gamepad invokes for each calibrated component event and on each connection.
 */
package ch.melletra.device.usb.api.generic.listener;

public interface GamepadListener {


	void componentPerformed(ComponentEvent componentEvent);
	
	void connected(Object gamepad);

}
