/*
 * Mutable holder for a deployed project's identity, directory, database override settings and
 * deployment JVM options, filled in through setters. ApplicationInstance reads it when copying a
 * running process's details into a DeployedProject and the instance's uuid. Every field starts as
 * null or false until set, and no setter validates or cross-checks its input.
 */
package com.zaldarex.agent;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class ProjectDetails
{
  private String projectId;
  private String projectName;
  private String version;
  private String environmentName;
  /**
   * Copied into the DeployedProject's deploy string by ApplicationInstance.
   */
  private String projectString;
  private File projectDirectory;
  private String domainName;
  /**
   * Only a flag: the four database fields below are stored independently of it and are not cleared
   * when it is false.
   */
  private boolean usingDatabaseOverrides;
  private String databaseDriver;
  private String databaseUrl;
  private String databaseUsername;
  private String databasePassword;
  private boolean dedicatedDeployment;
  /**
   * Null until set; the getter turns null into an empty list.
   */
  private List<String> deploymentJvmOptions;
  /**
   * ApplicationInstance copies this to the Instance's uuid, not to the project's.
   */
  private String instanceUUID;

  public void setProjectName(String projectName)
  {
    this.projectName = projectName;
  }

  public void setVersion(String version)
  {
    this.version = version;
  }

  public void setEnvironmentName(String environmentName)
  {
    this.environmentName = environmentName;
  }

  public void setProjectString(String projectString)
  {
    this.projectString = projectString;
  }

  public String getProjectId()
  {
    return projectId;
  }

  public void setProjectId(String projectId)
  {
    this.projectId = projectId;
  }

  public String getProjectName()
  {
    return projectName;
  }

  public String getVersion()
  {
    return version;
  }

  public String getEnvironmentName()
  {
    return environmentName;
  }

  public String getProjectString()
  {
    return projectString;
  }

  public File getProjectDirectory()
  {
    return projectDirectory;
  }

  public void setProjectDirectory(File projectDirectory)
  {
    this.projectDirectory = projectDirectory;
  }

  public String getDomainName()
  {
    return domainName;
  }

  public void setDomainName(String domainName)
  {
    this.domainName = domainName;
  }


  public void setUsingDatabaseOverrides(boolean usingDatabaseOverrides)
  {
    this.usingDatabaseOverrides = usingDatabaseOverrides;
  }

  public boolean isUsingDatabaseOverrides()
  {
    return usingDatabaseOverrides;
  }
  
  public void setDatabaseDriver(String databaseDriver)
  {
    this.databaseDriver = databaseDriver;
  }

  public String getDatabaseDriver()
  {
    return databaseDriver;
  }
  
  public void setDatabaseUrl(String databaseUrl)
  {
    this.databaseUrl = databaseUrl;
  }

  public String getDatabaseUrl()
  {
    return databaseUrl;
  }
  
  public void setDatabaseUsername(String databaseUsername)
  {
    this.databaseUsername = databaseUsername;
  }

  public String getDatabaseUsername()
  {
    return databaseUsername;
  }
  
  public void setDatabasePassword(String databasePassword)
  {
    this.databasePassword = databasePassword;
  }

  public String getDatabasePassword()
  {
    return databasePassword;
  }

  public boolean isDedicatedDeployment()
  {
    return dedicatedDeployment;
  }

  public void setDedicatedDeployment(boolean dedicatedDeployment)
  {
    this.dedicatedDeployment = dedicatedDeployment;
  }

  /**
   * Never returns null. An unset list becomes Collections.emptyList(), which is immutable, so
   * adding to it throws UnsupportedOperationException. ApplicationInstance only reads it, through
   * addAll.
   */
  public List<String> getDeploymentJvmOptions()
  {
    if(deploymentJvmOptions == null)
    {
      return Collections.<String>emptyList();
    }
    
    // Returns the stored list itself, so changes made through it affect this object.
    return deploymentJvmOptions;
  }

  public void setDeploymentJvmOptions(List<String> deploymentJvmOptions)
  {
    // Keeps the caller's list reference; passing null brings back the getter's empty-list result.
    this.deploymentJvmOptions = deploymentJvmOptions;
  }

  public String getInstanceUUID()
  {
    return instanceUUID;
  }

  public void setInstanceUUID(String instanceUUID)
  {
    this.instanceUUID = instanceUUID;
  }

}
