/*
 * Turns a broker event's binary-coded wire-tag field into a message field holding readable XML.
 * getWireTagIData reads the sequence field's bytes and decodes them with the binary coder;
 * getMessage re-encodes that data with the XML coder and reshapes it through
 * PrettyPrintPipelineHelper. Both return null when the field holds no bytes.
 */
package com.talnoro.a3.wmbroker.coder;

import COM.activesw.api.client.BrokerException;

import com.talnoro.a3.a3core.MessageField;
import com.wm.data.IData;
import com.wm.util.coder.IDataBinCoder;
import com.wm.util.coder.IDataXMLCoder;

import java.io.IOException;

public class WireTagToMessageBuilder {
	
	public MessageField getMessage(BrokerEventAccess event)
		throws BrokerException, IOException {
		
        int byteCount = event.getSequenceFieldSize("_env.is_WireTags");
        if (byteCount > 0) {            
            IData pipelineData = getWireTagIData(event);

            // The conversion to a String uses the same charset the coder writes.
            String xmlEncodedPipeline = new String(new IDataXMLCoder().encodeToBytes(pipelineData), "UTF-8");
            // If the XML is not a native pipeline document or fails to parse, mapNativeToCanonical
            // hands the XML back unchanged.
            String prettyXmlEncodedPipeline = new PrettyPrintPipelineHelper().mapNativeToCanonical(xmlEncodedPipeline);
            
            return new MessageField("_env.is_WireTags", prettyXmlEncodedPipeline);
        }
        
        return null;
	}

    public IData getWireTagIData(BrokerEventAccess event) throws BrokerException, IOException {
        int byteCount = event.getSequenceFieldSize("_env.is_WireTags");
        
        if (byteCount > 0) {            
            byte[] binEncodedData = event.getByteSeqField("_env.is_WireTags", 0, byteCount);
            IData pipelineData = new IDataBinCoder().decodeFromBytes(binEncodedData);
            
            return pipelineData;
        }
        
        return null;
    }
}
