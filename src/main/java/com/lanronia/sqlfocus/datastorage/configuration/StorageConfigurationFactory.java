package com.lanronia.sqlfocus.datastorage.configuration;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.sqlfocus.core.configuration.ConfigurationException;
import com.lanronia.sqlfocus.core.configuration.storage.IStorageConfiguration;
import com.lanronia.sqlfocus.core.configuration.storage.IStorageConfigurationFactory;
import com.lanronia.sqlfocus.core.session.ISessionMetadata;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.osgi.util.NLS;

/**
 * Singleton factory that loads every storage configuration once, when the class is initialized.
 * Configurations are grouped by lowercased repository server type name, then by server type, then
 * by minimum version.
 */
public final class StorageConfigurationFactory implements IStorageConfigurationFactory {

    private final static String HSQL = "hsql"; //$NON-NLS-1$
    
    private final static IStorageConfigurationFactory SINGLETON = new StorageConfigurationFactory();

    /**
     * The innermost maps are TreeMaps, so each one iterates its versions in ascending order.
     * getConfiguration relies on that order.
     */
    private static Map<String, Map<EnumServerType, Map<ServerVersion, IStorageConfiguration>>> configurations = new HashMap<String, Map<EnumServerType, Map<ServerVersion, IStorageConfiguration>>>();

    /** Why the configurations could not be loaded, if they could not */
    private static ConfigurationException loadException;

    static {
        StorageConfigurationDigester digester = new StorageConfigurationDigester();

        try {
            // If loading fails, the map stays empty and the exception is kept. Every later
            // getConfiguration call then throws that same exception.
            final Map<String, Collection<IStorageConfiguration>> loadConfigurations = digester.loadConfigurations();

            for (Map.Entry<String, Collection<IStorageConfiguration>> entry : loadConfigurations.entrySet()) {

                final Map<EnumServerType, Map<ServerVersion, IStorageConfiguration>> configs =
                        new HashMap<EnumServerType, Map<ServerVersion, IStorageConfiguration>>();

                for (IStorageConfiguration configuration : entry.getValue()) {
                    if (!configs.containsKey(configuration.getServerType())) {
                        configs.put(configuration.getServerType(), new TreeMap<ServerVersion, IStorageConfiguration>());
                    }
                    // A later configuration with the same server type and minimum version replaces
                    // the earlier one.
                    configs.get(configuration.getServerType()).put(configuration.getMinimumVersion(), configuration);
                }

                configurations.put(entry.getKey(), configs);
            }
        } catch (ConfigurationException e) {
            e.printStackTrace();
            loadException = e;
        }

    }

    /**
     * Hidden to inhibit instantiation
     */
    private StorageConfigurationFactory() {}

    /**
     * Gets the singleton
     * 
     * @return The singleton
     */
    public static IStorageConfigurationFactory singleton() {
        return SINGLETON;
    }

    /**
     * <p>
     * Returns the configuration that is best suited for the passed in data storage metadata. If
     * there is no exact match, then the next smaller version for this server type is chosen.
     * 
     * Therefore the data storage's minimum version must be smaller than or equal to the version of
     * the server metadata that is passed in.
     * </p>
     * 
     * @param metadata
     *            The data storage metadata
     * @return A data storage configuration for this model
     * @throws ConfigurationException
     *             If no suitable configuration for the passed in metadata can be found, or the
     *             configurations could not be loaded
     */
    @Override
    public IStorageConfiguration getConfiguration(ISessionMetadata metadata) throws ConfigurationException {
        if (loadException != null) {
            throw loadException;
        }

        String key = metadata.getRepository().getServerType().getClassName().toLowerCase();

        // JDBC repositories share the "hsql" configurations.
        if (key.equals(EnumServerType.JDBC.getClassName().toLowerCase())) {
            key = HSQL;
        }

        final Map<EnumServerType, Map<ServerVersion, IStorageConfiguration>> configs = configurations.get(key);

        // find correct server type
        final Map<ServerVersion, IStorageConfiguration> serversMap = configs == null ? null : configs.get(metadata.getServerType());

        // server type not registered
        if (serversMap == null || serversMap.isEmpty()) {
            throw new ConfigurationException(NLS.bind(Messages.SERVER_TYPE_NOT_REGISTERED, metadata.getServerType()));
        }

        // try to get the exact version
        IStorageConfiguration result = serversMap.get(metadata.getServerVersion());

        // not found, take the next smaller version
        if (result == null) {
            // Versions arrive in ascending order. The first entry is always taken, and then any
            // entry below the requested version replaces it. For minimum versions A < B < C, a
            // request between B and C gets B, and a request below A gets A.
            for (Map.Entry<ServerVersion, IStorageConfiguration> entry : serversMap.entrySet()) {
                if (result == null || entry.getKey().compareTo(metadata.getServerVersion()) < 0) {
                    result = entry.getValue();
                }
            }
        }
        // A request below A is rejected here. The message shows -1 when there is no result at all.
        if (result == null || metadata.getServerVersion().compareTo(result.getMinimumVersion()) < 0) {
            throw new ConfigurationException(NLS.bind(Messages.MINIMUM_VERSION_REQUIRED, metadata.getServerType(), (result != null
                    ? result.getMinimumVersion()
                    : -1)));
        }

        return result;
    }
}
