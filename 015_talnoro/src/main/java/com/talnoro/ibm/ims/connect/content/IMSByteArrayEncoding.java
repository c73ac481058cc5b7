/*
 * Chooses the text encoding for IMS message fields and contents by reading the CodePage field from
 * the supplied header node, and uses cp037 when no node is given.
 */
package com.talnoro.ibm.ims.connect.content;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.bytes.ByteArrayEncoding;
import com.talnoro.fieldactions.MessageProcessingUtils;
import com.talnoro.utils.StringUtils;

/**
 * {@link ByteArrayEncoding} implementation for IMS Metadatastore.
 */
public class IMSByteArrayEncoding implements ByteArrayEncoding
{
	private static final String ENCODING_CP037 = "cp037";

	@Override
	public String getEncodingForField( final MessageFieldNode fieldNode, final MessageFieldNode schemaParent )
	{
		// The code page comes from the schema parent, not the field, so every field under one
		// parent shares its encoding.
		return getCodepageFromHeader(schemaParent);
	}

	@Override
	public String getEncodingForContents( final byte[] byteArray, final MessageFieldNode enclosingNode )
	{
		return getCodepageFromHeader(enclosingNode);
	}

	private String getCodepageFromHeader(MessageFieldNode enclosingNode) {
		if (enclosingNode != null) {
			// The path is resolved relative to the enclosing node.
			MessageFieldNode codePageNode = (MessageFieldNode) MessageProcessingUtils.getNodeFromPath("/CodePage", enclosingNode);
			return StringUtils.nullableValueOf(codePageNode.getValue());
		}
		else {
			// With no enclosing node there is no header to read, so cp037 is returned.
			return ENCODING_CP037;
		}
	}


}
