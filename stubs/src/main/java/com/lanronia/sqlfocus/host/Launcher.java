/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.sqlfocus.host;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.felix.atomos.Atomos;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

/**
 * Starts Equinox, through Atomos, with every OSGi bundle of the class path, the plug-in's jar among them.
 */
public final class Launcher {

	private Launcher() {
	}

	/**
	 * @param area the folder of the run, for the framework's storage and the instance area
	 * @return the started framework
	 * @throws BundleException if it can't start
	 */
	public static Framework start(File area) throws BundleException {
		Map<String, String> config = new HashMap<String, String>();
		config.put(Constants.FRAMEWORK_STORAGE, new File(area, "storage").getAbsolutePath()); //$NON-NLS-1$
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		config.put("osgi.instance.area", new File(area, "instance").toURI().toString()); //$NON-NLS-1$ //$NON-NLS-2$
		Framework framework = Atomos.newAtomos().newFramework(config);
		framework.start();
		return framework;
	}

	/**
	 * Stops the framework and waits for it.
	 */
	public static void stop(Framework framework) throws BundleException, InterruptedException {
		framework.stop();
		framework.waitForStop(30000);
	}
}
