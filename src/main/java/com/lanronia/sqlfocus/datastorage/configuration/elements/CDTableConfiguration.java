/*
 * Bean for one table: its name, definition text, DDL and index script, each stored and returned
 * unchanged. TableConfiguration extends it to add the catalog table.
 */
package com.lanronia.sqlfocus.datastorage.configuration.elements;

public class CDTableConfiguration {
    private String name;
    private String definition;
    private String ddl;
    /**
     * Index script, kept apart from the DDL.
     */
    private String indexes;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDefinition() {
        return definition;
    }

    public void setDefinition(String definition) {
        this.definition = definition;
    }

    public String getDdl() {
        return ddl;
    }

    public void setDdl(String ddl) {
        this.ddl = ddl;
    }

    public String getIndexes() {
        return indexes;
    }

    public void setIndexes(String indexes) {
        this.indexes = indexes;
    }
}
