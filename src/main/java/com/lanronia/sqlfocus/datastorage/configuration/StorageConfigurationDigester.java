/*
 * Loads storage configurations from XML files bundled under the plug-in's configuration directory
 * and groups the results by DBMS directory name. A shared static Digester holds the rules that
 * turn XML into objects. loadConfigurations walks each DBMS directory, loadDirectory recurses down
 * to the .xml files, and populateConfigurations parses each file into a DSConfiguration keyed by
 * id. inheritAdd then merges in the maps of the configuration each one extends. Only
 * configurations with a known server type, at least one table or object, and a statistic provider
 * from the core plug-in are turned into StorageConfiguration objects.
 */
package com.lanronia.sqlfocus.datastorage.configuration;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.dbconnection.utils.ETRuntimeException;
import com.lanronia.sqlfocus.core.SQLFocusCorePlugin;
import com.lanronia.sqlfocus.core.configuration.ConfigurationException;
import com.lanronia.sqlfocus.core.configuration.IConfiguration;
import com.lanronia.sqlfocus.core.configuration.storage.IModelQuery;
import com.lanronia.sqlfocus.core.configuration.storage.IStorageConfiguration;
import com.lanronia.sqlfocus.core.datamodeling.DataRequestEnum;
import com.lanronia.sqlfocus.core.statistic.StatisticEnum;
import com.lanronia.sqlfocus.datastorage.DataStoragePlugin;
import com.lanronia.sqlfocus.datastorage.configuration.elements.CDModelQuery;
import com.lanronia.sqlfocus.datastorage.configuration.elements.CDModelQueryStatistic;
import com.lanronia.sqlfocus.datastorage.configuration.elements.CDObjectConfiguration;
import com.lanronia.sqlfocus.datastorage.configuration.elements.CDStatisticConfiguration;
import com.lanronia.sqlfocus.datastorage.configuration.elements.CDTableConfiguration;
import com.lanronia.sqlfocus.datastorage.configuration.elements.DSConfiguration;
import com.lanronia.sqlfocus.datastorage.configuration.elements.ExtendConfiguration;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.apache.commons.digester.Digester;
import org.apache.commons.lang.StringUtils;
import org.xml.sax.SAXException;

/**
 * Reads the storage configuration XML files from the "/configuration/" directory 
 * of the data storage plug-in. Each file relates statistics and tables that will 
 * be used to generate and populate the storage model.
 */
public class StorageConfigurationDigester {
    
	private static final String CONFIGURATION = "/configuration/";
	/**
	 * The rules are registered once and used by every instance. Each element pattern creates its
	 * object and copies the listed attributes onto properties. Child element text is copied onto
	 * bean properties of the same name, and addSetNext passes the finished object to the named
	 * method of its parent on the stack.
	 */
	private static Digester digester = new Digester();
	static {
		digester.setValidating(false);
		String configurationElement = "configuration";
		// digester.parse returns this root object, and populateConfigurations casts it to
		// DSConfiguration.
		digester.addObjectCreate(configurationElement, DSConfiguration.class);
		digester.addSetProperties(configurationElement, "dbms", "dbms");
		digester.addSetProperties(configurationElement, "minimumVersion", "minimumVersion");
		
		String extendsElements = configurationElement + "/extends";
		digester.addObjectCreate(extendsElements, ExtendConfiguration.class);
		digester.addSetProperties(extendsElements, "dbms", "dbms");
		digester.addSetProperties(extendsElements, "version", "version");
		digester.addSetNext(extendsElements, "setExtend");
		
		String statisticElements = configurationElement + "/statisticConfiguration";
		digester.addObjectCreate(statisticElements, CDStatisticConfiguration.class);
		digester.addSetProperties(statisticElements, "id", "id");
		digester.addBeanPropertySetter(configurationElement + "/statisticConfiguration/definition");
		digester.addBeanPropertySetter(configurationElement + "/statisticConfiguration/from");
		digester.addBeanPropertySetter(configurationElement + "/statisticConfiguration/where");
		digester.addBeanPropertySetter(configurationElement + "/statisticConfiguration/groupBy");
		digester.addBeanPropertySetter(configurationElement + "/statisticConfiguration/isolation");
		digester.addBeanPropertySetter(configurationElement + "/statisticConfiguration/table");
		digester.addSetNext(statisticElements, "addStatistic");
		
		String tableElements = configurationElement + "/tableConfiguration";
		digester.addObjectCreate(tableElements, CDTableConfiguration.class);
		digester.addSetProperties(tableElements, "name", "name");
		digester.addBeanPropertySetter(configurationElement + "/tableConfiguration/definition");
		digester.addBeanPropertySetter(configurationElement + "/tableConfiguration/ddl");
		digester.addBeanPropertySetter(configurationElement + "/tableConfiguration/indexes");
		digester.addSetNext(tableElements, "addTable");
		
		String objectElements = configurationElement + "/objectConfiguration";
		digester.addObjectCreate(objectElements, CDObjectConfiguration.class);
		digester.addSetProperties(objectElements, "name", "name");
		digester.addBeanPropertySetter(configurationElement + "/objectConfiguration/ddl");
		digester.addBeanPropertySetter(configurationElement + "/objectConfiguration/test");
		digester.addSetNext(objectElements, "addObject");
		
		String modelQueryElement = configurationElement + "/modelQuery";
		digester.addObjectCreate(modelQueryElement, CDModelQuery.class);
		digester.addSetProperties(modelQueryElement, "type", "type");
		digester.addSetProperties(modelQueryElement, "tables", "tables");
		// The text of the ddl child goes into CDModelQuery's query property, not into a ddl
		// property.
		digester.addBeanPropertySetter(modelQueryElement + "/ddl", "query");
		
		String modelQueryStatisticElements = modelQueryElement + "/statistic";
		digester.addObjectCreate(modelQueryStatisticElements, CDModelQueryStatistic.class);
		digester.addSetProperties(modelQueryStatisticElements, "id", "id");
		// A modelQuery statistic sits on top of its CDModelQuery in the stack, so this
		// addStatistic is called on the CDModelQuery. The statisticConfiguration rule above uses
		// the same method name on DSConfiguration.
		digester.addSetNext(modelQueryStatisticElements, "addStatistic");
		digester.addSetNext(modelQueryElement, "addModelQuery");
	}
    
    /**
     * Reused across calls: loadConfigurations clears it and returns this same map object, so a
     * caller still holding an earlier result sees it emptied and refilled.
     */
    private Map<String, Collection<IStorageConfiguration>> configurationMap = new HashMap<String, Collection<IStorageConfiguration>>();
	
	/**
	 * Uses the Apache Digester to read and bind each configuration found in the 
	 * plug-in directory (defined as constant).
	 * 
	 * @return A map from DBMS directory name to the configurations found in it,
	 * represented by IStorageConfiguration interface.
	 * @throws ConfigurationException
	 */
	public Map<String, Collection<IStorageConfiguration>> loadConfigurations() throws ConfigurationException {
	    configurationMap.clear();
	    Enumeration<?> entryPaths = null;
	    try {
		    entryPaths = DataStoragePlugin.getDefault().getBundle().getEntryPaths(CONFIGURATION);
		    while (entryPaths != null && entryPaths.hasMoreElements()) {
		    	String dbms = entryPaths.nextElement().toString();
		    	// The key is the text between the first and last slash. For an entry
		    	// "configuration/oracle/" those slashes are at 13 and 20, so substring(14, 20)
		    	// gives "oracle".
		    	configurationMap.put(dbms.substring(dbms.indexOf('/') + 1, dbms.lastIndexOf('/')), loadConfigurations(dbms));
		    }
	    }
	    catch (Exception e) {
	    	// Any failure is rewrapped with its message, including a ConfigurationException from
	    	// the per-directory load.
	    	throw new ConfigurationException(e.getMessage(), e);
	    }
	    // A null enumeration means the bundle has no entries under that path. The check sits
	    // outside the try, so this exception is not rewrapped.
	    if (entryPaths == null) {
	        throw new ConfigurationException(Messages.NO_CONFIGURATION_FILES_FOUND);
	    }

	    return configurationMap;
	}
	/**
	 * Return a collection of <code>IStorageConfiguration</code> related to <code>entryPath</code>.
	 * @param entryPath Specific directory root to be loaded (ie: /configuration/oracle, /configuration/sqlserver).
	 * @return
	 * @throws ConfigurationException
	 */
	private Collection<IStorageConfiguration> loadConfigurations(String entryPath) throws ConfigurationException {
		// Configurations keyed by id, collected from every XML file below entryPath.
		Map<String, DSConfiguration> configurations = new HashMap<String, DSConfiguration>();
	    Enumeration<?> entryPaths = null;
	    try {
		    entryPaths = DataStoragePlugin.getDefault().getBundle().getEntryPaths(
		    									entryPath);
		    while (entryPaths != null && entryPaths.hasMoreElements()) {
		    	loadDirectory(configurations, entryPaths.nextElement().toString());
		    }
	    }
	    catch (Exception e) {
	    	throw new ConfigurationException(e.getMessage(), e);
	    }
	    if (entryPaths == null) {
	        throw new ConfigurationException(Messages.NO_CONFIGURATION_FILES_FOUND);
	    }

        
        Collection<IStorageConfiguration> iconfigurations = new LinkedList<IStorageConfiguration>();
	    // HashMap iteration order is unspecified, so the order of the returned collection is
	    // unspecified too.
	    Iterator<String> iter = configurations.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			DSConfiguration storageConfig = configurations.get(key);
			EnumServerType serverType;
			try {
				// A dbms value that EnumServerType does not know makes it throw, and the
				// configuration is skipped. A null result is skipped as well.
				serverType = EnumServerType.get(storageConfig.getDbms());
			}
			catch (ETRuntimeException ex) {
                // EnumServerType not found,
                continue ;
			}
            if (serverType != null) {
                // A missing or empty minimumVersion becomes ServerVersion.UNKNOWN.
                ServerVersion serverVersion = StringUtils.isEmpty(storageConfig.getMinimumVersion())
                    ? ServerVersion.UNKNOWN
                    : new ServerVersion(storageConfig.getMinimumVersion());
                
                // Each inheritAdd call merges the extended configuration's entries into the map
                // that the getter returns. The loops below call the same getters again, and only
                // the table and object results are kept here, to test for emptiness.
                inheritAdd(configurations, storageConfig, "getStatistics");
                @SuppressWarnings("unchecked")
                HashMap<String, Object> cdTables = (HashMap<String, Object>) inheritAdd(configurations, storageConfig, "getTables");
                @SuppressWarnings("unchecked")
                HashMap<String, Object> cdObjects = (HashMap<String, Object>) inheritAdd(configurations, storageConfig, "getObjects");
                inheritAdd(configurations, storageConfig, "getModelQueries");

                // A configuration with neither tables nor objects, even after inheritance,
                // produces no StorageConfiguration.
                if (!cdTables.isEmpty() || !cdObjects.isEmpty()){ 
	                IConfiguration iconfig = SQLFocusCorePlugin.getDefault().getStatisticProvider(serverType, serverVersion);
					// No StorageConfiguration is built when the core plug-in has no statistic
					// provider for this server type and minimum version.
					if (iconfig!=null){
		                StorageConfiguration config = new StorageConfiguration(serverType, serverVersion);
		                for (CDStatisticConfiguration statisticConfiguration : storageConfig.getStatistics().values()) {
		                    StatisticConfiguration conf = new StatisticConfiguration();
		                    
		                    conf.setDefinition(statisticConfiguration.getDefinition());
		                    conf.setFrom(statisticConfiguration.getFrom());
		                    conf.setGroupBy(statisticConfiguration.getGroupBy());
		                    conf.setTable(statisticConfiguration.getTable());
		                    conf.setWhere(statisticConfiguration.getWhere());
		                    // The statistic object is looked up through the provider using the
		                    // value read from the configuration. The table below is resolved by
		                    // name in the same way.
		                    conf.setStatistic(iconfig.getStatistic(statisticConfiguration.getStatistic()));
		
		                    config.addStatisticConfiguration(conf);
		                }
		                for (CDTableConfiguration tableConfiguration : storageConfig.getTables().values()) {
		                    TableConfiguration conf = new TableConfiguration();
		                    
		                    conf.setDdl(tableConfiguration.getDdl());
		                    conf.setDefinition(tableConfiguration.getDefinition());
		                    conf.setIndexes(tableConfiguration.getIndexes());
		                    conf.setTable(iconfig.getTable(tableConfiguration.getName()));
		                    
		                    config.addTableConfiguration(conf);
		                }
		                
						for (CDObjectConfiguration objectConfiguration : storageConfig.getObjects().values()){
							ObjectConfiguration conf = new ObjectConfiguration();
							conf.setDdl(objectConfiguration.getDdl());
							conf.setName(objectConfiguration.getName());
							conf.setTest(objectConfiguration.getTest());
							config.addObjectConfiguration(conf);
						}
						
						HashMap<DataRequestEnum, IModelQuery> modelQueries = new HashMap<DataRequestEnum, IModelQuery>(storageConfig.getModelQueries().size());
		                for (CDModelQuery cdQuery : storageConfig.getModelQueries().values()){
		                	// DataRequestEnum.valueOf, and StatisticEnum.valueOf below, throw
		                	// IllegalArgumentException for a string that is not a constant name.
		                	// Nothing here catches that exception.
		                	ModelQuery query = new ModelQuery(DataRequestEnum.valueOf(cdQuery.getType()), cdQuery.getQuery());
		                	query.setTables(cdQuery.getTables());
		                	for (String stat : cdQuery.getStatistics()) {
		                		query.addStatistic(iconfig.getStatistic(StatisticEnum.valueOf(stat)));
							}
		                	// Keyed by request type, so when two model queries share a type, only
		                	// the one iterated last remains.
		                	modelQueries.put(query.getType(), query);
		                }
		                config.setModelQueries(modelQueries);
		                
		                iconfigurations.add(config);
		            }
                }
            }
		}
        
		return iconfigurations;
	}
	/**
	 * Invokes <code>cdmethod</code> on <code>storageConfig</code> and, when the result is a map and
	 * the configuration extends another one, merges in the entries inherited from the extended configuration.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private Object inheritAdd(Map<String, DSConfiguration> configurations, DSConfiguration storageConfig, String cdmethod){
		// Returned unchanged when the getter yields null or the reflective call fails, so in those
		// cases the caller gets an empty map.
		Object objects =  new HashMap();
		try {
			// The getter is found by name at runtime, so cdmethod must name a public method of the
			// configuration's class that takes no arguments.
			Method method = storageConfig.getClass().getMethod(cdmethod);
			Object obj = method.invoke(storageConfig);
			
			if (obj != null){
				objects = obj;
				if (obj instanceof Map && storageConfig.getExtend() != null){
					//recursively runs current method over extended configuration.
		            HashMap<String, Object> extobjects = (HashMap<String, Object>) inheritAdd(configurations, configurations.get(storageConfig.getExtend().toString()), cdmethod);

		            Map cObjects = (Map) objects;
		            Iterator<Map.Entry<String, Object>> extobIter = extobjects.entrySet().iterator();
		            while (extobIter.hasNext()){
		            	Map.Entry<String, Object> entry = extobIter.next();
		            	Object cObject = cObjects.get(entry.getKey());
		            	// Keys found only in the extended map are copied in, and for a shared key
		            	// the child's value is kept. Table and object configurations are the
		            	// exception: their null fields are filled from the extended entry. For
		            	// example, a child table T with no ddl, extending a parent whose T has ddl
		            	// X, ends up with ddl X.
		            	if (!cObjects.containsKey(entry.getKey())){
		            		cObjects.put(entry.getKey(), entry.getValue());
		            	}
		            	else if (entry.getValue() instanceof CDTableConfiguration && cObject instanceof CDTableConfiguration){
		            		updateTableConfiguration((CDTableConfiguration)cObject, (CDTableConfiguration)entry.getValue());
		            	}
		            	else if (entry.getValue() instanceof CDObjectConfiguration && cObject instanceof CDObjectConfiguration){
		            		updateObjectConfiguration((CDObjectConfiguration)cObject, (CDObjectConfiguration)entry.getValue());
		            	}
					}
				}
			}
		} catch (SecurityException e) {
			// Reflection failures are only printed, and the method then returns whatever objects
			// holds at that point.
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		
		return objects;
	}
	
	/**
	 * Recursively iterate all entries starting with <code>entryPath</code>.
	 * @param configurations
	 * @param entryPath
	 * @throws ConfigurationException
	 */
	@SuppressWarnings("unchecked")
	private void loadDirectory(Map<String, DSConfiguration> configurations, 
											String entryPath) throws ConfigurationException {

		// Entries ending in .xml are parsed. Any other entry is treated as a directory and its
		// children are visited, and an entry with no children gives a null enumeration and is
		// passed over.
		if (entryPath.endsWith(".xml")) {
	        populateConfigurations(configurations, entryPath);
		}
		else {
			Enumeration<?> entryPaths = DataStoragePlugin.getDefault().getBundle().getEntryPaths(entryPath);

		    while (entryPaths != null && entryPaths.hasMoreElements()) {
		        while (entryPaths.hasMoreElements()) {
		            loadDirectory(configurations, entryPaths.nextElement().toString());
		        }
		    }
		}
	}
	/**
	 * Populates the <code>configurations</code> Collection according to 
	 * the configuration entry path based on plug-in workspace.
	 * @param configurations Configurations collection to be populated.
	 * @param entryPath Configuration XML file path based on plug-in workspace.
	 * @throws ConfigurationException
	 */
	private void populateConfigurations(Map<String, DSConfiguration> configurations, 
					String entryPath) throws ConfigurationException {
		
		try {
	        DSConfiguration configuration = (DSConfiguration) digester.parse(
	        							DataStoragePlugin.getDefault().getBundle().getResource(entryPath));
	        // Keyed by the configuration's id, which is also the key that extends references
	        // resolve against in inheritAdd. A later file with an id already present replaces the
	        // earlier one.
	        configurations.put(configuration.getId(), configuration);
		}
    	catch (SAXException saxException) {
		    // The failing path is printed to standard output before the parse error is wrapped.
		    System.out.println(entryPath);
    		throw new ConfigurationException(saxException.getMessage(), saxException);
    	}
        catch (IOException ioException) {
		    System.out.println(entryPath);
    		throw new ConfigurationException(ioException.getMessage(), ioException);
        }
	}
	/**
	 * Fills each field that the extending table configuration left null with the extended one's
	 * value, and keeps any field already set.
	 */
	private void updateTableConfiguration(CDTableConfiguration newTableConfig, CDTableConfiguration oldTableConfig){
		if (newTableConfig.getDdl() == null){
			newTableConfig.setDdl(oldTableConfig.getDdl());
		}
		if (newTableConfig.getIndexes() == null){
			newTableConfig.setIndexes(oldTableConfig.getIndexes());
		}
		if (newTableConfig.getDefinition() == null){
			newTableConfig.setDefinition(oldTableConfig.getDefinition());
		}
		if (newTableConfig.getName() == null){
			newTableConfig.setName(oldTableConfig.getName());
		}
	}
	/**
	 * Applies the same null-filling rule to the ddl, test and name of an object configuration.
	 */
	private void updateObjectConfiguration(CDObjectConfiguration newObjectConfig, CDObjectConfiguration oldObjectConfig){
		if (newObjectConfig.getDdl() == null){
			newObjectConfig.setDdl(oldObjectConfig.getDdl());
		}
		if (newObjectConfig.getTest() == null){
			newObjectConfig.setTest(oldObjectConfig.getTest());
		}
		if (newObjectConfig.getName() == null){
			newObjectConfig.setName(oldObjectConfig.getName());
		}
	}
}
