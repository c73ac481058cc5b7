/*
 * Checked exception for Fiorano plugin errors. Its four constructors only pass the message and
 * cause on to Exception.
 */
package com.talnoro.ghviewer.plugins.fiorano;

public class FioranoPluginException extends Exception
{

    public FioranoPluginException()
    {
        super();
    }

    public FioranoPluginException(String message)
    {
        super(message);
    }

    public FioranoPluginException(Throwable cause)
    {
        super(cause);
    }

    public FioranoPluginException(String message, Throwable cause)
    {
        super(message, cause);
    }

}
