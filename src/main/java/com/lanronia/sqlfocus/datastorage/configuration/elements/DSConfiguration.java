/*
 * Holds one database configuration: a DBMS name, a minimum version, an extend reference, and four
 * maps of statistics, tables, objects and model queries keyed by name or type. The add methods
 * fill those maps one entry at a time, while the setters replace a whole map. getId joins the DBMS
 * and version into one key.
 */
package com.lanronia.sqlfocus.datastorage.configuration.elements;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class DSConfiguration {
    private String dbms;
    private String minimumVersion;
    private ExtendConfiguration extend;

    /**
     * LinkedHashMap keeps entries in the order they were added, so iteration follows that order;
     * objects and modelQueries use HashMap, which keeps no order.
     */
    private Map<String, CDStatisticConfiguration> statistics = new LinkedHashMap<String, CDStatisticConfiguration>();
    private Map<String, CDTableConfiguration> tables = new LinkedHashMap<String, CDTableConfiguration>();
    private Map<String, CDObjectConfiguration> objects = new HashMap<String, CDObjectConfiguration>();
    private Map<String, CDModelQuery> modelQueries = new HashMap<String, CDModelQuery>();

    public String getDbms() {
        return dbms;
    }

    public void setDbms(String dbms) {
        this.dbms = dbms;
    }

    public String getMinimumVersion() {
        return minimumVersion;
    }

    public void setMinimumVersion(String minimumDBVersion) {
        this.minimumVersion = minimumDBVersion;
    }

    public ExtendConfiguration getExtend() {
        return extend;
    }

    public void setExtend(ExtendConfiguration extend) {
        this.extend = extend;
    }

    public Map<String, CDStatisticConfiguration> getStatistics() {
        return statistics;
    }

    public void setStatistics(Map<String, CDStatisticConfiguration> statistics) {
        this.statistics = statistics;
    }

    /**
     * The first statistic added under a name wins, and later ones with the same name are ignored.
     */
    public void addStatistic(CDStatisticConfiguration statistic) {
        if (!statistics.containsKey(statistic.getStatistic().name()))
            statistics.put(statistic.getStatistic().name(), statistic);
    }

    public Map<String, CDTableConfiguration> getTables() {
        return tables;
    }

    public void setTables(Map<String, CDTableConfiguration> tables) {
        this.tables = tables;
    }

    /**
     * As with statistics, a duplicate table name keeps the earlier entry.
     */
    public void addTable(CDTableConfiguration table) {
        if (!tables.containsKey(table.getName()))
            tables.put(table.getName(), table);
    }

    public Map<String, CDObjectConfiguration> getObjects() {
        return objects;
    }

    public void setObjects(Map<String, CDObjectConfiguration> objects) {
        this.objects = objects;
    }

    /**
     * A duplicate object name keeps the earlier entry.
     */
    public void addObject(CDObjectConfiguration object) {
        if (!objects.containsKey(object.getName()))
            objects.put(object.getName(), object);
    }

    /**
     * For example, dbms "oracle" with minimumVersion "11" gives "oracle_11"; a null or empty
     * version gives just "oracle".
     */
    public String getId() {
        String id = dbms;

        if (!StringUtils.isEmpty(getMinimumVersion())) {
            id += ("_" + minimumVersion);
        }

        return id;
    }

    public Map<String, CDModelQuery> getModelQueries() {
        return modelQueries;
    }

    public void setModelQueries(Map<String, CDModelQuery> modelQueries) {
        this.modelQueries = modelQueries;
    }

    /**
     * Unlike the other add methods, a later model query with the same type replaces the earlier
     * one.
     */
    public void addModelQuery(CDModelQuery modelQuery) {
        modelQueries.put(modelQuery.getType(), modelQuery);
    }
}
