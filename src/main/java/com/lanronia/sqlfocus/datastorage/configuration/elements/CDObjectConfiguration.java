/*
 * Plain bean for a named object with its DDL and test text, each stored and returned unchanged.
 * All three stay null until set.
 */
package com.lanronia.sqlfocus.datastorage.configuration.elements;

public class CDObjectConfiguration {
    private String name;
    private String ddl;
    private String test;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDdl() {
        return ddl;
    }

    public void setDdl(String ddl) {
        this.ddl = ddl;
    }

    public String getTest() {
        return test;
    }

    public void setTest(String test) {
        this.test = test;
    }
}
