/*
 * Keeps a JInput controller that matches getType and getName connected, and turns its events into
 * calibrated ComponentEvents for listeners. A daemon thread checks every 100 ms. While
 * disconnected it blocks until a match appears, then calls connected on each listener and starts a
 * polling thread. While connected, a failed poll marks the device lost, so the search repeats.
 * Each polling thread drains the event queue and maps components through toComponent.
 */
package ch.melletra.device.usb.api.generic;

import ch.melletra.device.usb.api.generic.listener.ComponentEvent;
import ch.melletra.device.usb.api.generic.listener.GamepadListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import net.java.games.input.Component;
import net.java.games.input.Controller;
import net.java.games.input.Controller.Type;
import net.java.games.input.DirectAndRawInputEnvironmentPlugin;
import net.java.games.input.Event;
import net.java.games.input.EventQueue;

public abstract class GamepadGeneric_A
{
    /**
     * Guarded by this object's monitor; callbacks run while holding it, on the daemon or polling
     * thread.
     */
    private List<GamepadListener> listGamepadListener = new ArrayList<>();
	private Thread threadDaemon;
	/**
	 * Only the daemon thread writes this: false triggers a search, true switches to checking
	 * poll().
	 */
	private AtomicBoolean wasConnected = new AtomicBoolean(false);
	/**
	 * Set by the daemon once a match is found; the polling loop stops while it is null.
	 */
	private Controller controller;
	
    /**
     * start() calls getName() before any subclass constructor body runs, so getName must not rely
     * on subclass fields. If controller is still null, this first polling thread ends at once.
     */
    protected GamepadGeneric_A()
    {
    	startDeamon();
    	this.start();
    }
    
    /**
     * Maps a JInput component identifier name to this gamepad's component; an empty result means
     * the event is dropped.
     */
    protected abstract Optional<Component_I> toComponent(String nameComp);
    
    public abstract String getName();
    
    public abstract Type getType();
    
    @Override
    public String toString() {
    	return getName();
    }
    
    
    public synchronized void addGamepadListener(GamepadListener gamepadListener) {
    	listGamepadListener.add(gamepadListener);
    }
    
    public synchronized void removeGamepadListener(GamepadListener gamepadListener) {
    	listGamepadListener.remove(gamepadListener);
    }

    private void start()
    {
        Runnable runnable = new Runnable()
        {
        	
        	@Override
        	public void run()
        	{
        		pollingInfinit();
        	}
        	
        };
		
        Thread thread = new Thread(runnable);
        thread.setName("polling device usb" + getName());
        thread.setDaemon(true);
        thread.start();
    }
    
    private void pollingInfinit(){
        // A single Event instance is reused, filled in place by each getNextEvent call.
        Event event = new Event();
        // Ends when the device stops answering poll(); reconnection is left to the daemon.
        while ((controller != null )&&(controller.poll()))
        {
            EventQueue eventQueue = controller.getEventQueue();
            while (eventQueue.getNextEvent(event))
            {
            	processEvent(event);
            }
        }
    }
    
    private void processEvent(Event event)
    {
        Component component = event.getComponent();

        float value = event.getValue();
        
        Optional<Component_I> optinalComponent = toComponent(component.getIdentifier().getName());
        
        if(optinalComponent.isPresent())
        {
        	Component_I comp = optinalComponent.get();
        	
        	ComponentEvent componentEvent = new ComponentEvent(comp, (float)comp.calibrate01(value));
        	avertirListener(componentEvent);
        }
      
    }
    
    private synchronized void avertirListener(ComponentEvent componentEvent) {
    	for (GamepadListener gamepadListener : listGamepadListener)
		{	
			gamepadListener.componentPerformed(componentEvent);
		}
    }
    
    private synchronized void avertirListenerConnect() {
    	for (GamepadListener gamepadListener : listGamepadListener)
		{	
			gamepadListener.connected(this);
		}
    }
    
    // Background watcher: looks for the controller while disconnected and detects when it is lost
    private void startDeamon() {
    	threadDaemon = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true)
				{
					if(wasConnected.get()==false)
					{
						try {
							// Blocks, retrying every 100 ms, until a matching controller exists.
							createController(100, getType(), getName());
						   avertirListenerConnect();
						   
							// A fresh polling thread is needed because the previous one ended when
							// poll() failed.
							start();
							wasConnected.set(true);
						}
						catch ( GamepadConnexionException e) {
							e.printStackTrace();
						}	
					}
					else  
					{
						// Polling here too lets the daemon notice a lost device within about 100
						// ms.
						if( controller.poll() == false) {
							wasConnected.set(false);
						}
					}
					sleep(100);
				}
			}
    	});
    	threadDaemon.setDaemon(true);
    	threadDaemon.start();
    }
    
    // Blocks until a matching controller is found, retrying every timeOutMS
    private void createController(long timeOutMS,Type type, String controllerName) throws GamepadConnexionException
    {
    	Optional<Controller>  optionalControler;
    	
    	do
		{
				optionalControler = createController( type, controllerName);
				sleep(timeOutMS);
		}while (optionalControler.isEmpty());
    	
    	if(optionalControler.isEmpty()) {
    		String message =  "[GamepadGeneric] : Gamepad not found, connect the gamepad and restart software!";
    		System.err.println(message);
    		throw new GamepadConnexionException(message);
    	}
    	
    	controller = optionalControler.get();
    }
    
    /**
     * Reads the current controller list on each call and returns the first controller whose type
     * and exact name both match; a miss logs a warning to stderr.
     */
    private static Optional<Controller> createController(Type type, String controllerName) throws GamepadConnexionException {
    	Controller[] tabControllers = new DirectAndRawInputEnvironmentPlugin().getControllers();
    	for (Controller controller : tabControllers) 
    	{
    		Type typeController = controller.getType();
    		if(typeController == type)
    		{
    			String name = controller.getName();
    			if(name.equals(controllerName))
    			{
    				return Optional.of(controller);
    			}
    		}
    	}
    	
		String message =  "[GamepadGeneric] : Warning : Gamepad not found, connect the gamepad!";
		System.err.println(message);
		
    	return Optional.empty();
    }
    
    
    /**
     * An interruption is printed and otherwise ignored, so the calling loops keep running.
     */
    private static void sleep(long delayMs) {
    	try {
   			Thread.sleep(delayMs);
   		} catch (InterruptedException e) {
   			e.printStackTrace();
   		}
    }
    

}
