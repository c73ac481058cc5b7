// Stands in for the integration server's in-memory pipeline document (com.wm.data, not served): ordered
// name/value pairs; a value is a String, an IData, or an array of either.
package com.wm.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ISMemDataImpl implements IData, Serializable {
    private static final long serialVersionUID = 1L;
    public final List<String> names = new ArrayList<String>();
    public final List<Object> values = new ArrayList<Object>();
}
