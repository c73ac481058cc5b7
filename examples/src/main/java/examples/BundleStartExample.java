package examples;

import com.ibm.rational.rit.service.ServiceFinder;
import com.zaldarex.behaviour.timer.TimerFactory;
import com.zaldarex.tester.api.behaviour.BehaviourFactory;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceRegistration;

/**
 * Runs in the Eclipse runtime beside the project's bundle: shows the setting that the functions
 * bundle's Activator loaded from its config.properties when the runtime started the bundle, then
 * registers the timer behaviour's factory as a service, as a host bundle would, and finds it
 * through ServiceFinder. Args: the name of the system property to show.
 */
public class BundleStartExample implements IApplication {

	@Override
	public Object start(IApplicationContext context) throws Exception {
		String[] args = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
		System.out.println(args[0] + " = " + System.getProperty(args[0]));
		ServiceRegistration<?> registration = FrameworkUtil.getBundle(getClass()).getBundleContext()
				.registerService(BehaviourFactory.class, new TimerFactory(), null);
		System.out.println("ServiceFinder.getService(BehaviourFactory.class): "
				+ ServiceFinder.getService(BehaviourFactory.class).getClass().getName());
		registration.unregister();
		return IApplication.EXIT_OK;
	}

	@Override
	public void stop() {
	}
}
