/*
 * Drives a GamepadExample through the stub plug-in's send commands and checks what a listener
 * queue hears. The tests cover connecting to the pad whose type and name match, calibrated events
 * arriving in order with unmapped ones dropped, listener removal, reconnection after unplug, and
 * two gamepads kept apart. One static gamepad and queue are shared, so each test relies on the
 * pads plugged before it.
 */
package ch.melletra.device.usb.api.generic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static net.java.games.input.DirectAndRawInputEnvironmentPlugin.send;

import ch.melletra.device.usb.api.generic.listener.ComponentEvent;
import ch.melletra.device.usb.api.generic.listener.GamepadListener;

import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import example.GamepadExample;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The stand-in sends to the pad plugged last: the tests go in the order of their names
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GamepadGenericTest {
	private static final GamepadExample gamepad = new GamepadExample();
	private static final Heard heard = new Heard();

	/**
	 * Connections add the gamepad object itself and events add "identifier value", so tests
	 * compare strings like "y 1.0" in arrival order.
	 */
	private static class Heard extends LinkedBlockingQueue<Object> implements GamepadListener {
		@Override
		public void componentPerformed(ComponentEvent componentEvent) {
			add(componentEvent.getComponent().getIdentifier() + " " + componentEvent.getValue());
		}

		@Override
		public void connected(Object gamepad) {
			add(gamepad);
		}

		Object next(long timeOutMS) throws InterruptedException {
			// Gives null once the timeout passes with nothing heard, which the checks for silence
			// assert.
			return poll(timeOutMS, TimeUnit.MILLISECONDS);
		}
	}

	@BeforeClass
	public static void listen() {
		gamepad.addGamepadListener(heard);
	}

	@Test
	public void connectTakesTheControllerOfTheTypeAndName() throws InterruptedException {
		// The stick has the right name but the wrong type, so only the gamepad plugged after it
		// may connect, and exactly one connection is expected.
		send("plug stick " + gamepad.getName());
		send("plug gamepad " + gamepad.getName());
		assertSame(gamepad, heard.next(5000));
		send("y 1");
		assertEquals("y 1.0", heard.next(5000));
		String daemons = "";
		// Threads are picked by GamepadGeneric_A appearing in their stack; exactly two must be
		// found, and both must be daemons.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (Arrays.toString(thread.getStackTrace()).contains(GamepadGeneric_A.class.getName())) {
				daemons += thread.isDaemon() + " ";
			}
		}
		assertEquals("true true ", daemons);
	}

	@Test
	public void eventsReachListenersCalibratedInOrderAndUnmappedNobody() throws InterruptedException {
		// x -1 calibrates to (-1 + 1) / 2 = 0.0; rz has no Part, so nothing is heard for it and
		// the next item is the button.
		send("x -1");
		send("rz 0.5");
		send("0 1");
		send("0 0");
		assertEquals("x 0.0", heard.next(5000));
		assertEquals("0 1.0", heard.next(5000));
		assertEquals("0 0.0", heard.next(5000));
	}

	@Test
	public void listenersRemovedHearNothingMore() throws InterruptedException {
		Heard other = new Heard();
		gamepad.addGamepadListener(other);
		send("1 1");
		assertEquals("1 1.0", heard.next(5000));
		assertEquals("1 1.0", other.next(5000));
		gamepad.removeGamepadListener(other);
		send("1 0");
		assertEquals("1 0.0", heard.next(5000));
		// After removal, the short wait must end with nothing for the other listener.
		assertNull(other.next(500));
	}

	@Test
	public void reconnectAfterUnplugAndPlugTakesTheNewController() throws InterruptedException {
		// The unplug goes to the gamepad plugged in the first test, and plugging a new one with
		// the same name must bring a second connected call.
		send("unplug");
		send("plug gamepad " + gamepad.getName());
		assertSame(gamepad, heard.next(5000));
		send("x 1");
		// (1 + 1) / 2 = 1.0.
		assertEquals("x 1.0", heard.next(5000));
	}

	@Test
	public void twoGamepadsHearEachTheirOwnController() throws InterruptedException {
		GamepadExample pad = new GamepadExample() {
			@Override
			public String getName() {
				return "Other pad";
			}
		};
		Heard other = new Heard();
		pad.addGamepadListener(other);
		// Plugged last, this pad receives the following x and unplug commands, so the shared queue
		// must stay empty.
		send("plug gamepad Other pad");
		assertSame(pad, other.next(5000));
		send("x 1");
		send("unplug");
		assertEquals("x 1.0", other.next(5000));
		assertNull(heard.next(1000));
	}
}
