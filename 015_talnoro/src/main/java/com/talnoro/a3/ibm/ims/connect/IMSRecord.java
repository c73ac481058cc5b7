package com.talnoro.a3.ibm.ims.connect;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.Vector;

import javax.resource.cci.Streamable;

/**
 *
 * A Record implementation for IMS Connect
 *
 */
public class IMSRecord implements javax.resource.cci.Record, Streamable
{
  private byte[] buffer = null;
  private byte[][] data =null;
  private String encoding=null;

  protected static final String CHARSET_USASCII = "US-ASCII"; //$NON-NLS-1$
  protected static final String ENCODING_CP037 = "cp037"; //$NON-NLS-1$
  protected static final String ENCODING_CP1252 = "cp1252"; //$NON-NLS-1$

  private static final long serialVersionUID=-5483453212761814692L;

  public void read( InputStream is ) throws IOException
  {
    if (is == null ) return;
    // Reads until the end of the stream, so the record holds the complete reply however many
    // chunks it arrives in.
    final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    final byte[] chunk = new byte[4096];
    int n;
    while ((n = is.read(chunk)) != -1)
    {
      bytes.write(chunk, 0, n);
    }
    buffer = bytes.toByteArray();

    // Set data
    final Vector<byte[]> segments = new Vector<byte[]>();
    final ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
    final int totalLen = buffer.length;

    int totalRead = 0;

    while (totalRead < totalLen)
    {
      // Each segment begins with a 4-byte header: a 2-byte length followed by 2 bytes that are
      // skipped.
      if (byteBuffer.remaining() < 4)
      {
        throw new IOException("Incomplete segment header in record data"); //$NON-NLS-1$
      }
      // The length counts the header itself, so a segment length of 10 carries 6 data bytes.
      final int segLen = byteBuffer.getShort();
      // skip the two bytes following the segment length
      byteBuffer.getShort();
      final int dataLen = segLen - 4;
      // Rejects lengths below 4 and lengths that run past the end of the buffer. Because getShort
      // is signed, a length above 32767 reads as negative and is rejected too.
      if (dataLen < 0 || dataLen > byteBuffer.remaining())
      {
        throw new IOException("Invalid segment length in record data: " + segLen); //$NON-NLS-1$
      }
      final byte[] segmentData = new byte[dataLen];

      byteBuffer.get(segmentData, 0, dataLen);
      segments.add(segmentData);

      // Advances by the full segment length, header included, which keeps totalRead in step with
      // the buffer position.
      totalRead += segLen;
    }

    // copy into an array of segments
    data = new byte[segments.size()][];

    for (int i=0; i < segments.size(); i++)
    {
        data[i] = segments.get(i);
    }

    // Encoding is derived from the whole raw buffer, segment headers included.
    setEncoding();
  }

  /**
   * Write to outputstream
   *
   * @param os OutputStream
   */
  public void write( OutputStream os ) throws IOException
  {

    // Writes back the raw bytes exactly as read; before read() has run, buffer is null and this
    // throws.
    os.write(buffer, 0, buffer.length);
  }

  public String getRecordName()
  {
    return null;
  }


  public String getRecordShortDescription()
  {
    return null;
  }


  public void setRecordName( String arg0 )
  {

  }

  public void setRecordShortDescription( String arg0 )
  {

  }

  /**
   * Returns a copy of the record.
   *
   * Not supported by this implementation instead an exception is throw.
   */
  @Override
  public Object clone() throws CloneNotSupportedException
  {
      throw new CloneNotSupportedException();
  }


  public byte[][] getBodyData()
  {
    return data;
  }

  public byte[] getFlattenedtBodyData()
  {
    return buffer;
  }

  /**
   * Set the record encoding: Windows CP1252 if the data decodes as US-ASCII,
   * otherwise CP037.
   */
  private void setEncoding()
  {
    // A null buffer still falls through to decoding below, where wrapping null fails; the CP037
    // default only stands if that path is never reached.
    if( buffer == null )
    {
      encoding = ENCODING_CP037;
    }

    CharsetDecoder asciiDecoder = Charset.forName( CHARSET_USASCII ).newDecoder();

    try
    {
      // The decoder's default action on malformed input is to report it, so any byte at 0x80 or
      // above raises CharacterCodingException and the record is treated as CP037.
      asciiDecoder.decode( ByteBuffer.wrap( buffer ) ); // if we succeed the data is ASCII
      encoding = ENCODING_CP1252;
    }
    catch( CharacterCodingException e )
    {
      encoding = ENCODING_CP037;
    }
  }

  public String getEncoding()
  {
    return encoding;
  }
}
