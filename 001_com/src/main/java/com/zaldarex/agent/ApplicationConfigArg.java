/*
 * Builds the argument template for a spawned application, where each argument is either a fixed
 * string or a placeholder for the process id or the event URL, resolved only at launch. createArgs
 * reads the children of an XML element and turns each arg child into one of these three kinds.
 * getAttributeValue expands ${name} references in a value attribute from JVM system properties.
 * getValue later fills in the placeholders from the values given when the process starts.
 */
package com.zaldarex.agent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom.Element;

public class ApplicationConfigArg
{
  // The constants are used when creating args, to identify which args
  // need to have their values set at startup rather than at parse time

  private static int VALUE = 0;
  /**
   * Type codes; m_type holds one of these and getValue switches on it.
   */
  private static int PROCESS_ID = 1;
  private static int EVENT_URL = 2;
  
  /**
   * Matched case-insensitively against an arg element's id attribute.
   */
  private static String ID_PROCESS_ID="ProcessId";
  private static String ID_EVENT_URL="EventURL";

  /**
   * Null for both placeholder kinds; only used when m_type is VALUE.
   */
  private final String m_value;
  private final int m_type;

  private ApplicationConfigArg(String value, int type)
  {
    m_value = value;
    m_type = type;
  }

  public static ApplicationConfigArg createStringArg(String value)
  {
    return new ApplicationConfigArg(value, VALUE);
  }

  public static ApplicationConfigArg createProcessIdArg()
  {
    return new ApplicationConfigArg(null, PROCESS_ID);
  }

  public static ApplicationConfigArg createEventURLArg()
  {
    return new ApplicationConfigArg(null, EVENT_URL);
  }
  
  /**
   * A string arg returns its fixed value, which may be null. A ProcessId arg returns the number as
   * decimal text, so 4312 gives "4312". An EventURL arg returns eventURL unchanged.
   */
  public String getValue(int processId, String eventURL)
  {
    if (m_type == VALUE)
    {
      return m_value;
    }
    else if (m_type == EVENT_URL)
    {
      return eventURL;
    }
    else if (m_type == PROCESS_ID)
    {
      return Integer.toString(processId);
    }
    // Reached only for a type code outside the three constants, which the private constructor
    // never receives.
    return "";
  }

  /**
   * Yields one argument per child named arg in any case, in document order; other children are
   * skipped.
   */
  static List<ApplicationConfigArg> createArgs(Element argsElement)
  {
    List<ApplicationConfigArg> applicationConfigArgs=new ArrayList<ApplicationConfigArg>();

    List<Element> argList=argsElement.getChildren();
    for (Element arg : argList)
    {
      if (!arg.getName().equalsIgnoreCase("arg"))
      {
        // Ignore non arg element children
        continue;
      }
      
      String id= arg.getAttributeValue("id");
      // An id attribute makes the element a placeholder. An id other than EventURL or ProcessId
      // adds nothing, and any value attribute on such an element is ignored.
      if (id != null)
      {
        if (ID_EVENT_URL.equalsIgnoreCase(id))
        {
          applicationConfigArgs.add(createEventURLArg());
        }
        else if (ID_PROCESS_ID.equalsIgnoreCase(id))
        {
          applicationConfigArgs.add(createProcessIdArg());
        }
        continue;
      }
      
      // A missing or blank value attribute yields a string arg whose value is null.
      String value=getAttributeValue(arg, "value");
      applicationConfigArgs.add(createStringArg(value));
    }
    
    return applicationConfigArgs;
  }
  
  /**
   * Returns null for a missing or whitespace-only attribute. Otherwise each ${name} becomes the
   * trimmed-name system property, or nothing if the name is empty or the property is unset. With
   * user.home set to /home/a, "${user.home}/cfg" gives "/home/a/cfg", and "x${}y" gives "xy".
   */
  static String getAttributeValue(Element element, String attrName)
  {
    String attrVal= element.getAttributeValue(attrName);
    if (attrVal == null || attrVal.trim().equals(""))
    {
      return null;
    }
    
    // The reluctant .*? makes "${a}${b}" match ${a} and ${b} separately instead of as one span.
    Pattern p=Pattern.compile("(\\$\\{.*?\\})");
    StringBuilder sb=new StringBuilder(attrVal);
    while (true)
    {
      // Matching restarts from the buffer's start after each replacement, because the replacement
      // shifts later offsets.
      Matcher m= p.matcher(sb);
      if (!m.find())
      {
        return sb.toString();
      }
      // Drops the leading ${ and the trailing } to leave the property name.
      String sysProp= sb.substring(m.start()+2, m.end()-1).trim();
      String replacement="";
      if (!sysProp.equals(""))
      {
        String propVal= System.getProperty(sysProp);
        if (propVal != null)
        {
          replacement=propVal;
        }
      }
      sb.replace(m.start(), m.end(), replacement);
    }
  }

}
