/*
 * Sends a Body as an HTTP reply: its content type and byte length are added as headers before the
 * superclass writes them, then the raw bytes follow.
 */
package com.talnoro.appfactory.http;

import com.talnoro.webclient.Body;
import com.talnoro.webserver.Reply;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A Reply that is created from a Body object.
 */
public class BodyReply extends Reply
{
  private final Body m_body;
  
  
  BodyReply(Body body)
  {
    m_body = body;
  }
  
  @Override
  public void sendHeaders(OutputStream os) throws IOException
  {
    addHeader("Content-Type", m_body.getContentType());
    addHeader("Content-Length", Integer.toString(m_body.getBytes().length));
 
    super.sendHeaders(os);
  }
  
  
  @Override
  public void sendBody(OutputStream os) throws IOException
  {
    os.write(m_body.getBytes());
  }
  
}
