// Stands in for the integration server's pipeline document type (com.wm.data, not served). The broker coder
// only passes it between the coders; the values sit in ISMemDataImpl.
package com.wm.data;

public interface IData {
}
