/*
 * Exception for divert setup failures that carries a reason, so callers can tell a bad queue
 * manager connection apart from other failures.
 */
package com.talnoro.a3.mq.divert;

public class DivertConfigurationException extends Exception
{
  public enum DivertConfigurationFailureReason
  {
    BAD_QM_CONNECTION,
    UNSPECIFIED
  }
  
  private final DivertConfigurationFailureReason failureReason;
  
  public DivertConfigurationException(String message)
  {
    super(message);
    failureReason = DivertConfigurationFailureReason.UNSPECIFIED;
  }
  
  public DivertConfigurationException(String message, Throwable cause)
  {
    super(message, cause);
    failureReason = DivertConfigurationFailureReason.UNSPECIFIED;
  }
  
  public DivertConfigurationException(String message, Throwable cause, DivertConfigurationFailureReason reason)
  {
    super(message, cause);
    // A null reason is stored as UNSPECIFIED, so getFailureReason never returns null.
    if(reason == null)
    {
      failureReason = DivertConfigurationFailureReason.UNSPECIFIED;
    }
    else
    {
      failureReason = reason;
    }
  }
  
  public DivertConfigurationFailureReason getFailureReason()
  {
    return failureReason;
  }
  
}
