/*
 * Bean that carries only the id CDModelQuery.addStatistic copies.
 */
package com.lanronia.sqlfocus.datastorage.configuration.elements;

public class CDModelQueryStatistic {
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
