/*
 * Turns SDK objects into JSON bytes or text and back through one shared Jackson mapper. A write
 * failure becomes a ServiceCallException carrying the cause's message. A read failure is printed
 * and gives null, so callers of the reader must check for null.
 */
package com.raltevan.sdk.util;

import com.raltevan.sdk.exception.ServiceCallException;

import java.io.IOException;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;

/**
 * JSON conversion of the SDK's value objects (Jackson 1.x).
 */
public class ObjectMapperUtil {

	/**
	 * Value objects without properties are sent as {}.
	 */
	public static final ObjectMapper mapper = new ObjectMapper()
			.configure(SerializationConfig.Feature.FAIL_ON_EMPTY_BEANS, false);

	public static byte[] convertObjectToJSONByteArray(Object object) throws ServiceCallException {
		try {
			return mapper.writeValueAsBytes(object);
		} catch (IOException e) {
			throw new ServiceCallException(e.getMessage());
		}
	}

	public static String convertObjectToJSONString(Object object) throws ServiceCallException {
		try {
			return mapper.writeValueAsString(object);
		} catch (IOException e) {
			throw new ServiceCallException(e.getMessage());
		}
	}

	/**
	 * Reads the JSON into a new object of the prototype's class; null when it cannot be read.
	 */
	public static Object convertJSONToObject(byte[] json, Object prototype) {
		try {
			// Only the prototype's runtime class is used and its field values are ignored; a null
			// prototype also ends in the catch and gives null.
			return mapper.readValue(json, prototype.getClass());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
