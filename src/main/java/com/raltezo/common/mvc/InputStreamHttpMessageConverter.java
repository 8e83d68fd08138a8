/*
 * Spring message converter that passes InputStream bodies through unchanged. A request body is
 * handed over as the raw stream, and a returned stream is copied byte for byte into the response.
 */
package com.raltezo.common.mvc;

import java.io.IOException;
import java.io.InputStream;

import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.AbstractHttpMessageConverter;
import org.springframework.util.StreamUtils;

/**
 * 将@ResponseBody返回的InputStream原样写出
 */
public class InputStreamHttpMessageConverter extends AbstractHttpMessageConverter<InputStream> {

    public InputStreamHttpMessageConverter() {
        // The first type, application/octet-stream, is the default content type when none is
        // chosen, and MediaType.ALL lets the converter read or write any type.
        super(MediaType.APPLICATION_OCTET_STREAM, MediaType.ALL);
    }

    @Override
    protected boolean supports(Class<?> clazz) {
        return InputStream.class.isAssignableFrom(clazz);
    }

    @Override
    protected InputStream readInternal(Class<? extends InputStream> clazz, HttpInputMessage inputMessage)
            throws IOException {
        // The stream is returned unread, so the handler that receives it consumes it.
        return inputMessage.getBody();
    }

    @Override
    protected void writeInternal(InputStream body, HttpOutputMessage outputMessage) throws IOException {
        // The close sits in finally, so the returned stream is released even when copying to the
        // response fails.
        try {
            StreamUtils.copy(body, outputMessage.getBody());
        } finally {
            body.close();
        }
    }
}
