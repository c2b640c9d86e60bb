/*
 * Defines a sample gamepad for the generic base class. Its enum of four parts gives each component
 * identifier the driver reports, and toComponent looks a reported name up among those parts.
 * getName and getType give the controller name and type this gamepad stands for. main attaches a
 * listener that prints each connection and each component value.
 */
package example;

import ch.melletra.device.usb.api.generic.Component_I;
import ch.melletra.device.usb.api.generic.GamepadGeneric_A;
import ch.melletra.device.usb.api.generic.listener.ComponentEvent;
import ch.melletra.device.usb.api.generic.listener.GamepadListener;

import java.util.Optional;

import net.java.games.input.Controller.Type;

public class GamepadExample extends GamepadGeneric_A {
	public enum Part implements Component_I {
		X("x"), Y("y"), BUTTON_0("0"), BUTTON_1("1");

		private final String identifier;

		Part(String identifier) {
			this.identifier = identifier;
		}

		@Override
		public String getIdentifier() {
			return identifier;
		}

		@Override
		public double calibrate01(double value) {
			// Maps an axis range of -1..1 onto 0..1, so -1 gives 0, 0 gives 0.5 and 1 gives 1;
			// buttons pass through unchanged.
			return this == X || this == Y ? (value + 1) / 2 : value;
		}
	}

	@Override
	protected Optional<Component_I> toComponent(String nameComp) {
		// This is a linear scan over the four parts, and a name with no part, such as rz, gives
		// empty.
		for (Part part : Part.values()) {
			if (part.getIdentifier().equals(nameComp)) {
				return Optional.of(part);
			}
		}
		return Optional.empty();
	}

	@Override
	public String getName() {
		return "Controller (XBOX 360 For Windows)";
	}

	@Override
	public Type getType() {
		return Type.GAMEPAD;
	}

	public static void main(String[] args) throws InterruptedException {
		new GamepadExample().addGamepadListener(new GamepadListener() {
			@Override
			public void componentPerformed(ComponentEvent componentEvent) {
				System.out.println(componentEvent.getComponent().getIdentifier() + " " + componentEvent.getValue());
			}

			@Override
			public void connected(Object gamepad) {
				System.out.println("connected " + gamepad);
			}
		});
		// Joining its own thread waits forever, so main never ends and the listener keeps
		// printing.
		Thread.currentThread().join();
	}
}
