/*
 * Stand-in for the host's database connection pool resource: the pool's parameters.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.jdbc.DbConnectionPoolParameters;
import com.talnoro.ghTester.project.core.Project;

public class DatabaseConnectionPoolResource extends AbstractEditableResource {

    private DbConnectionPoolParameters m_parameters;

    public DatabaseConnectionPoolResource(Project project) {
        super(project);
    }

    public DbConnectionPoolParameters getParameters() {
        return m_parameters;
    }

    public void setParameters(DbConnectionPoolParameters parameters) {
        m_parameters = parameters;
    }

    @Override
    public String getType() {
        return "database_connection_resource";
    }

    @Override
    public EditableResource create(Project project) {
        return new DatabaseConnectionPoolResource(project);
    }
}
