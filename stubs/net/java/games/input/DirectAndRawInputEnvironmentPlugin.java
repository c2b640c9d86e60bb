// Stand-in for JInput's Windows plug-in (DirectInput and RawInput) and the USB gamepad it finds; tests and the example only.
package net.java.games.input;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

public class DirectAndRawInputEnvironmentPlugin extends ControllerEnvironment {
	private static final Event UNPLUG = new Event();
	private static final List<Pad> pads = new CopyOnWriteArrayList<>();
	private static boolean playing;

	public DirectAndRawInputEnvironmentPlugin() {
		String file = System.getProperty("gamepad");
		if (file != null && !playing) {
			playing = true;
			Thread player = new Thread(() -> {
				try {
					Files.readAllLines(Paths.get(file)).forEach(DirectAndRawInputEnvironmentPlugin::send);
				} catch (IOException e) {
					e.printStackTrace();
				}
			});
			player.setDaemon(true);
			player.start();
		}
	}

	/**
	 * Built afresh from the plugged pads on each call, leaving out lost ones, whereas JInput's
	 * plug-in returns the controllers it enumerated once at construction.
	 */
	@Override
	public Controller[] getControllers() {
		return pads.stream().filter(pad -> !pad.lost).toArray(Controller[]::new);
	}

	@Override
	public boolean isSupported() {
		return true;
	}

	// "plug TYPE NAME", "unplug" or "IDENTIFIER VALUE", the last two for the controller plugged last
	public static synchronized void send(String line) {
		String[] words = line.split(" ", 3);
		if (words[0].equals("plug")) {
			try {
				pads.add(new Pad(words[2], (Controller.Type) Controller.Type.class.getField(words[1].toUpperCase()).get(null)));
			} catch (ReflectiveOperationException e) {
				throw new IllegalArgumentException(line, e);
			}
			return;
		}
		Pad pad = pads.get(pads.size() - 1);
		Event event = UNPLUG;
		if (!words[0].equals("unplug")) {
			event = new Event();
			event.set(pad.parts.computeIfAbsent(words[0], Part::new), Float.parseFloat(words[1]), System.nanoTime());
		}
		pad.pending.add(event);
	}

	private static class Pad extends AbstractController {
		private final Controller.Type type;
		private final Map<String, Part> parts = new HashMap<>();
		private final Queue<Event> pending = new ConcurrentLinkedQueue<>();
		private volatile boolean lost;

		Pad(String name, Controller.Type type) {
			super(name, new Component[0], new Controller[0], new Rumbler[0]);
			this.type = type;
		}

		@Override
		public Controller.Type getType() {
			return type;
		}

		@Override
		protected void pollDevice() throws IOException {
			if (lost) {
				throw new IOException("gamepad unplugged");
			}
		}

		@Override
		protected boolean getNextDeviceEvent(Event event) {
			Event next = pending.poll();
			lost = next == UNPLUG;
			if (next == null || lost) {
				return false;
			}
			event.set(next);
			return true;
		}
	}

	private static class Part extends AbstractComponent {
		Part(String identifier) {
			super(identifier, new Component.Identifier(identifier));
		}

		@Override
		public boolean isRelative() {
			return false;
		}

		@Override
		protected float poll() {
			return getEventValue();
		}
	}
}
