/*
 * Starts a lifecycle behaviour whose callbacks print the thread they run on, then drives a timer
 * behaviour through a one-shot event and a repeating event. It cancels the repeating event, stops
 * the timer and then the lifecycle, and exits.
 */
package examples;

import com.zaldarex.behaviour.lifecycle.Lifecycle;
import com.zaldarex.behaviour.lifecycle.LifecycleFactory;
import com.zaldarex.behaviour.lifecycle.LifecycleListener;
import com.zaldarex.behaviour.timer.Timer;
import com.zaldarex.behaviour.timer.TimerFactory;
import com.zaldarex.behaviour.timer.TimerListener;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

/**
 * Plays the host for the lifecycle and timer behaviours: creates each through its factory with a
 * stub's callback, starts it, and stops it.
 * Usage: BehaviourExample true|false   (asynchronous lifecycle callbacks or not)
 */
public class BehaviourExample {

	public static void main(String[] args) throws Exception {
		// Boolean.valueOf yields true only for "true" in any letter case, so any other argument
		// turns the asynchronous setting off.
		Lifecycle lifecycle = new LifecycleFactory().create(null,
				Collections.<String, Object>singletonMap("asynchronous", Boolean.valueOf(args[0])), new LifecycleListener() {
					public void onStart() {
						System.out.println("onStart on " + Thread.currentThread().getName());
					}

					public void onStop() {
						System.out.println("onStop on " + Thread.currentThread().getName());
					}
				});
		// Printing the thread name lets the two settings be compared by which thread runs onStart
		// and onStop.
		lifecycle.start();

		Timer timer = new TimerFactory().create(null, Collections.<String, Object>emptyMap(), new TimerListener() {
			public void onTimerEvent(String timerTaskId, Object parameter) {
				System.out.println("timer " + timerTaskId + ": " + parameter);
			}
		});
		timer.start();
		// With the one-shot at 100 ms and the repeating event firing at 0 ms and then every 150
		// ms, the 400 ms sleep should print roughly one "once" line and three "tick" lines, timing
		// permitting.
		timer.scheduleTimerEvent("once", "one-shot", 100, TimeUnit.MILLISECONDS);
		timer.scheduleRepeatingTimerEvent("tick", "repeating", 0, 150, TimeUnit.MILLISECONDS);
		Thread.sleep(400);
		// Cancelling by the id given at scheduling stops further ticks before the timer is
		// stopped.
		timer.cancelTimerEvent("tick");
		timer.stop();

		lifecycle.stop();
		// The pause gives an asynchronous onStop time to print before System.exit ends the JVM
		// along with any threads the behaviours left running.
		Thread.sleep(100);
		System.exit(0);
	}
}
