/*
 * Turns configuration text into a java.net.URI: null and empty strings give null, and malformed
 * text raises IllegalArgumentException wrapping the parse error.
 */
package com.meltano.mq.broker;

import com.frameworkset.util.EditorInf;

import java.net.URI;
import java.net.URISyntaxException;

public class URIEditor implements EditorInf<URI>{

	public URI getValueFromObject(Object value) {
		
		return getValueFromString((String)value);
	}

	public URI getValueFromString(String value) {
		if(value == null)
			return getValueFromString("");
		if(value.equals(""))
			return null;
		try {
			return new URI(value);
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException(e);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

}
