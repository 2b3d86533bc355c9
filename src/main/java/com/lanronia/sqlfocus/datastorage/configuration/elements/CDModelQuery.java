/*
 * Bean for one model query: its type, its SQL text, the tables it reads and the ids of statistics
 * taken from its rows. Both lists start empty, never null.
 */
package com.lanronia.sqlfocus.datastorage.configuration.elements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CDModelQuery {
    private String type;
    private String query;
    private List<String> tables = new ArrayList<String>();
    private List<String> statistics = new ArrayList<String>();

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public List<String> getTables() {
        return tables;
    }

    /**
     * @param tables the table names, separated by commas
     */
    public void setTables(String tables) {
        // Trims the text and splits on commas with any whitespace around them, so " a , b " gives
        // [a, b]. Arrays.asList returns a fixed-size list, so any later add on it throws.
        this.tables = Arrays.asList(tables.trim().split("\\s*,\\s*")); //$NON-NLS-1$
    }

    /**
     * @return the ids of the statistics read from the rows
     */
    public List<String> getStatistics() {
        return statistics;
    }

    public void addStatistic(CDModelQueryStatistic statistic) {
        // Copies only the id, and duplicates are kept.
        statistics.add(statistic.getId());
    }
}
