/*
 * Gamepad component contract: an identifier plus a calibration applied to each raw event value.
 */
package ch.melletra.device.usb.api.generic;

public interface Component_I {
    String getIdentifier();    
	double calibrate01(double value);
}
