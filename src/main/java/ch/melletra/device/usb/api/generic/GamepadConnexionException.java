/*
 * Checked exception signalling that a matching gamepad could not be obtained, with an optional
 * cause.
 */
package ch.melletra.device.usb.api.generic;

public class GamepadConnexionException extends Exception{
	public GamepadConnexionException(String message, Throwable cause) {
		super(message, cause);
	}

	public GamepadConnexionException(String message) {
		super(message);
	}
}
