/*
 * Supplies the plug-in's data storage and its repositories. getInstance asks retrieveProviders for
 * contributions to the datastorage provider extension point and returns the first one's object.
 * When there are none it returns a new DataStorage. getRepository picks a repository by the
 * parameter's type, and caches repositories keyed by string in a static map that every caller
 * shares.
 */
package com.lanronia.sqlfocus.datastorage;

import com.lanronia.sqlfocus.core.datastorage.IDataStorage;
import com.lanronia.sqlfocus.core.datastorage.IDataStorageFactory;
import com.lanronia.sqlfocus.core.repository.IRepository;
import com.lanronia.sqlfocus.datastorage.impl.DataStorage;
import com.lanronia.sqlfocus.datastorage.impl.datasource.DatasourceRepository;
import com.lanronia.sqlfocus.datastorage.impl.hsql.HSQLRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;

/**
 * Reposible for the instance management of DataStorage
 */
public class DataStorageFactory implements IDataStorageFactory {

	/**
	 * Set by the first constructor call. A second construction throws, so at most one factory is
	 * created per class loader.
	 */
	private static IDataStorageFactory singleton;
	private static Map<String, IRepository> repositoryMap = new HashMap<String, IRepository>();

	public DataStorageFactory() {
		if (singleton == null){
			singleton = this;
		}
		else {
			throw new RuntimeException("Singleton class already initialized.");
		}
	}
	/* (non-Javadoc)
	 * @see com.lanronia.sqlfocus.core.datastorage.IDataStorageFactory#getInstance()
	 */
	public IDataStorage getInstance() {
		IDataStorage storage = null;
		List<Object[]> providers = retrieveProviders();
		
		// When several providers are contributed, the registry's extension order decides which one
		// wins, and the rest are ignored.
		if (providers.isEmpty()) {
			storage = new DataStorage();
		}
		else {
			Object [] provider = providers.get(0);
			// Slot 1 holds the object created from the extension's class attribute. It has to
			// implement IDataStorage, or this cast throws ClassCastException.
			storage = (IDataStorage) provider[1];
		}
		
		return storage;
	}
	/**
	 * Extension reader.
	 * 
	 * @return List of Object[] matching <provider id, IDataStorage>
	 */
	@SuppressWarnings("unchecked")
    private static List<Object[]> retrieveProviders() {
        List<Object[]> providers = Collections.synchronizedList(new ArrayList<Object[]>());
        String extPointId = "com.lanronia.sqlfocus.datastorage.provider"; //$NON-NLS-1$
        IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();
        // With no running platform the registry is null and the empty list comes back, so
        // getInstance falls back to DataStorage.
        if (extensionRegistry != null) {
            IExtensionPoint extPoint = extensionRegistry.getExtensionPoint(extPointId);
            for (IExtension extension : extPoint.getExtensions()) {
                IConfigurationElement[] ce = extension.getConfigurationElements();
                // Only extensions with exactly one configuration element count, and one whose
                // class cannot be instantiated is skipped by the catch below.
                if (ce.length != 1)
                    continue;
                Object[] provider;
                try {
                    provider = new Object[]{ ce[0].getAttribute("id"), ce[0].createExecutableExtension("class") }; //$NON-NLS-1$ //$NON-NLS-2$
                } catch (CoreException e) {
                    continue;
                }
                providers.add(provider);
            }
            return providers;
        }
        return providers;
    }
	
	/* (non-Javadoc)
	 * @see com.lanronia.sqlfocus.core.datastorage.IDataStorageFactory#getRepository(java.lang.Object)
	 */
	public synchronized IRepository getRepository(Object parameter) {
		if (parameter instanceof IPath){
			// Each path gives a new HSQLRepository, which is not cached.
			return new HSQLRepository((IPath) parameter);
		}
		else if (parameter instanceof String && null != parameter) {
			// The first call for a name creates its DatasourceRepository, and every later call
			// with that name returns the same object. The synchronized method keeps the check and
			// the put together.
			if (!repositoryMap.containsKey(parameter)) {
				repositoryMap.put((String)parameter, new DatasourceRepository((String)parameter));
			}
			
			return repositoryMap.get(parameter);
		}
		else {
			//parameter not managed yet.
			throw new RuntimeException();
		}
	}
}
