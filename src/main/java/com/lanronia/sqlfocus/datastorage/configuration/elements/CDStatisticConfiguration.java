/*
 * Bean for one statistic's storage setup: the id, the definition, and the from, where, group-by
 * and table texts, each stored and returned as given.
 */
package com.lanronia.sqlfocus.datastorage.configuration.elements;

import com.lanronia.sqlfocus.core.statistic.StatisticEnum;

public class CDStatisticConfiguration {
    /**
     * The setter does not check the id, so a bad value only fails in getStatistic.
     */
    private String id;
    private String definition;
    private String from;
    private String where;
    private String groupBy;
    private String table;

    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the statistic named by the <code>id</code> attribute
     */
    public StatisticEnum getStatistic() {
        // Resolves the constant anew on each call, matching the exact, case-sensitive name. An
        // unknown id throws IllegalArgumentException, and an unset id throws NullPointerException.
        return StatisticEnum.valueOf(id);
    }

    public String getDefinition() {
        return definition;
    }

    public void setDefinition(String definition) {
        this.definition = definition;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getWhere() {
        return where;
    }

    public void setWhere(String where) {
        this.where = where;
    }

    public String getGroupBy() {
        return groupBy;
    }

    public void setGroupBy(String groupBy) {
        this.groupBy = groupBy;
    }

    public String getTable() {
        return table;
    }

    public void setTable(String table) {
        this.table = table;
    }
}
