/*
 * Wraps an IData payload in an envelope of version, metadata and payload fields, and unwraps it
 * again, identifying values by their place in a depth-first numbering of the payload tree.
 * IDataWalker assigns that numbering and passes leaves and arrays to a Handler.
 * readAndReplaceStreams buffers streams by position, and replaceStreams puts them into another
 * tree at the same positions. encode records "position,type" strings, and decode turns the byte
 * arrays at those positions back into streams.
 */
package com.talnoro.a3.wmis.common;

import com.talnoro.a3.wmis.invoke.Logger;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MetaDataDecoratedIDataCoder {

  private static final String VERSION_FIELD = "version";
  private static final String METADATA_FIELD = "metadata";
  private static final String PAYLOAD_FIELD = "payload";

  private MetaDataDecoratedIDataCoder() {
  };

  /**
   * All three fields are checked before the version, so a missing field is reported even when the
   * version is unsupported; the payload is changed in place and the same object returned.
   */
  public static IData decode(IData data) {
    IDataCursor cursor = data.getCursor();
    try {
      String version = IDataUtil.getString(cursor, VERSION_FIELD);
      if (version == null) {
        throw new IllegalArgumentException("No 'version' field in the IData");
      }
      String[] metadata = IDataUtil.getStringArray(cursor, METADATA_FIELD);
      if (metadata == null) {
        throw new IllegalArgumentException("No 'metadata' field in the IData");
      }
      IData payload = IDataUtil.getIData(cursor, PAYLOAD_FIELD);
      if (payload == null) {
        throw new IllegalArgumentException("No 'payload' field in the IData");
      }

      if (!version.equals("1.0")) {
        throw new IllegalArgumentException("Version " + version + " is not supported");
      }

      // For an entry such as "4,Stream", the array at position 4 becomes a stream. Only the
      // presence of a type matters here, not its text.
      new Version_1_0_Decoder(X_createMetatypeMap(metadata)).decode(payload);
      return payload;

    } finally {
      cursor.destroy();
    }
  }

  /**
   * The metadata holds one "key,value" string per map entry, in the map's iteration order.
   */
  public static IData encode(IData payload, Map metatypeMap) {
    IData ret = IDataFactory.create();
    IDataCursor cursor = ret.getCursor();
    try {
      IDataUtil.put(cursor, VERSION_FIELD, "1.0");
      IDataUtil.put(cursor, METADATA_FIELD, X_createMetatypeArray(metatypeMap));
      IDataUtil.put(cursor, PAYLOAD_FIELD, payload);
    } finally {
      cursor.destroy();
    }

    return ret;
  }

  /**
   * Returns position mapped to byte[]. Each stream is drained and replaced by a
   * ByteArrayInputStream over the same bytes, so the payload stays readable. On an IOException the
   * error is logged and the bytes read so far are kept. Streams held directly in an array are
   * never passed to processValue, since the array walk only descends into IData and nested arrays.
   */
  public static Map readAndReplaceStreams(IData payload) {
    final Map map = new HashMap();

    IDataWalker walker = new IDataWalker(payload);
    walker.doWalk(new IDataWalker.Handler() {

      public boolean workLeft() {
        return true;
      }

      public void processValue(int index, IDataCursor cursor, Object value) {
        if (value instanceof InputStream) {
          InputStream is = (InputStream) value;
          BufferedInputStream bis = new BufferedInputStream(is);
          ByteArrayOutputStream bos = new ByteArrayOutputStream();
          byte[] buffer = new byte[4096];
          int nread = 0;
          try {
            while ((nread = bis.read(buffer)) != -1) {
              bos.write(buffer, 0, nread);
            }
            bos.close();
            bis.close();
          } catch (IOException ioe) {
            Logger.getInstance().logError(ioe);
          }
          byte[] val = bos.toByteArray();
          map.put(index, val);
          cursor.setValue(new ByteArrayInputStream(val));
        }
      }

      public boolean handleArrayContents(int index, IDataCursor cursor, Object array) {
        return true; // we can ignore this in this case
      }
    });

    return map;
  }

  /**
   * Places each entry of streams at the same position in newPipeline and returns position mapped
   * to "Stream" for each placed entry, in the form encode takes. Positions line up only if
   * newPipeline has the same shape and entry order as the source tree. Placed entries are removed
   * from streams, and the walk stops once it is empty.
   */
  public static Map replaceStreams(IData newPipeline, final Map streams) {
    final Map metaData = new HashMap();

    IDataWalker walker = new IDataWalker(newPipeline);
    walker.doWalk(new IDataWalker.Handler() {

      public boolean workLeft() {
        // bail early if there is nothing left to do
        if (streams.size() > 0) {
          return true;
        }
        return false;
      }

      public void processValue(int index, IDataCursor cursor, Object value) {
        // remove the matching stream from map and replace the value;
        Integer key = index;
        // The boxed index matches Integer keys such as those readAndReplaceStreams produces.
        Object val = streams.remove(key);
        if (val != null) {
          cursor.setValue(val);
          metaData.put(key, "Stream");
        }
      }

      public boolean handleArrayContents(int index, IDataCursor cursor, Object array) {
        // there are potentially streams in here
        return true;
      }
    });

    return metaData;
  }

  private static String[] X_createMetatypeArray(Map metatypeMap) {
    List ret = new ArrayList();

    for (Iterator it = metatypeMap.entrySet().iterator(); it.hasNext();) {
      Map.Entry entry = (Map.Entry) it.next();
      ret.add(entry.getKey() + "," + entry.getValue());
    }

    return (String[]) ret.toArray(new String[ret.size()]);
  }

  /**
   * "4,Stream" gives 4 mapped to "Stream". Text after a second comma is dropped, a non-numeric
   * index throws NumberFormatException, and an entry without a comma throws
   * ArrayIndexOutOfBoundsException.
   */
  private static Map X_createMetatypeMap(String[] metadata) {
    Map ret = new HashMap();

    for (int i = 0; i < metadata.length; i++) {
      String[] keyValuePair = metadata[i].split(",");
      ret.put(Integer.valueOf(keyValuePair[0]), keyValuePair[1]);
    }

    return ret;
  }

  /**
   * Numbers entries depth-first from 1, counting an entry before descending into it; each element
   * of a non-byte array is numbered after its array. For {a:"x", b:{c:stream},
   * d:String[]{"p","q"}} the positions are a=1, b=2, c=3, d=4, p=5, q=6.
   */
  static class IDataWalker {

    static public interface Handler {

      /**
       * @return <code>true</code> if more work needs to be done (such as a
       *         match hasn't been found yet).
       */
      boolean workLeft();

      void processValue(int index, IDataCursor cursor, Object value);

      boolean handleArrayContents(int index, IDataCursor cursor, Object array);

    }

    /**
     * The counter is shared across the recursion and reset by doWalk, so the same walker can walk
     * again.
     */
    private int m_treeIndex = 0;
    private final IData m_payload;

    IDataWalker(IData payload) {
      m_payload = payload;

    }

    public void doWalk(Handler handler) {
      m_treeIndex = 0;
      X_doWalk(handler, m_payload);
    }

    private void X_doWalk(Handler handler, IData data) {
      IDataCursor idc = data.getCursor();
      try {
        // workLeft is asked after each advance, so the walk stops as soon as the handler reports
        // no work, and every enclosing level then stops too.
        while (idc.next() && handler.workLeft()) {
          m_treeIndex++;
          Object value = idc.getValue();
          if (value instanceof IData) {
            X_doWalk(handler, (IData) value);
          } else if (value != null && value.getClass().isArray()) {
            // Returning false skips the array's elements, and they take no positions.
            if (handler.handleArrayContents(m_treeIndex, idc, value)) {
              X_doArrayWalk(handler, value);
            }
          } else {
            handler.processValue(m_treeIndex, idc, value);
          }
        }
      } finally {
        idc.destroy();
      }
    }

    private void X_doArrayWalk(Handler handler, Object array) {
      // A byte array counts as a single value whose elements take no positions, so buffered bytes
      // hold the same position as the stream they came from.
      if (array.getClass().getComponentType() == byte.class) {
        return;
      }

      int len = Array.getLength(array);
      for (int i = 0; i < len; i++) {
        m_treeIndex++;
        Object ele = Array.get(array, i);
        if (ele instanceof IData) {
          X_doWalk(handler, (IData) ele);
        } else if (ele != null && ele.getClass().isArray()) {
          X_doArrayWalk(handler, ele);
        }
      }

    }
  }

  static class Version_1_0_Decoder {

    final Map m_metatypeMap;

    public Version_1_0_Decoder(Map metatypeMap) {
      m_metatypeMap = metatypeMap;
    }

    public void decode(IData payload) {
      IDataWalker walker = new IDataWalker(payload);
      walker.doWalk(new IDataWalker.Handler() {

        public boolean workLeft() {
          return !m_metatypeMap.isEmpty();
        }

        // Leaves need no work; only an array can hold the encoded bytes.
        public void processValue(int index, IDataCursor cursor, Object value) {
        }

        public boolean handleArrayContents(int index, IDataCursor cursor, Object array) {
          // The array at a listed position is cast to byte[], and returning false stops the walker
          // descending into it.
          String metaType = (String) m_metatypeMap.remove(index);

          if (metaType != null) {
            // we've found a byte[] we now want to convert to something else, we
            // need to make a stream
            cursor.setValue(new ByteArrayInputStream((byte[]) array));
            return false;
          }

          return true;
        }

      });
    }
  }
}
