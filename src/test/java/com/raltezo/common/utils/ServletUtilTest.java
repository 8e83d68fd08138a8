/*
 * Checks ServletUtil with mock servlet objects and the real context: writing a stored file inline
 * or as a download, storing uploaded multipart files, forwarding, and detecting and resolving
 * multipart requests. Files are created through FileUtil, so these tests also rely on its database
 * and on the weboffice device.
 */
package com.raltezo.common.utils;

import com.raltezo.ContextTest;
import com.raltezo.jdbc.hibernate.file.entity.FileInfo;
import com.raltezo.jdbc.hibernate.file.entity.FileInfoBody;
import com.raltezo.jdbc.hibernate.file.util.FileUtil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collection;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.mock.web.MockMultipartHttpServletRequest;
import org.springframework.web.multipart.MultipartHttpServletRequest;

public class ServletUtilTest extends ContextTest {

    @Test
    public void viewFileShowsTheFileInline() throws Exception {
        FileInfo fileInfo = FileUtil.saveByteArrayToFileInfo("inline".getBytes(), FileUtil.create("看.txt"));
        MockHttpServletResponse response = new MockHttpServletResponse();
        ServletUtil.viewFile(response, fileInfo);
        // The non-ASCII name is URL-encoded as UTF-8 in the header, and .txt maps to text/plain
        // with a UTF-8 charset appended.
        assertEquals("inline;filename=%E7%9C%8B.txt", response.getHeader("Content-Disposition"));
        assertEquals("text/plain;charset=UTF-8", response.getContentType());
        assertArrayEquals("inline".getBytes(), response.getContentAsByteArray());

        // Adding a pdf body to the same FileInfo and then asking for type pdf selects that body,
        // so one file can be shown in several formats.
        FileUtil.saveByteArrayToFileInfo("%PDF".getBytes(), fileInfo, "pdf");
        response = new MockHttpServletResponse();
        ServletUtil.viewFile(response, fileInfo, "pdf");
        assertEquals("application/pdf;charset=UTF-8", response.getContentType());
        assertArrayEquals("%PDF".getBytes(), response.getContentAsByteArray());
    }

    @Test
    public void downloadFileOfABody() throws Exception {
        FileInfoBody body = new FileInfoBody();
        body.setType("bin");
        body.setContent(new byte[] { 1, 2, 3 });
        MockHttpServletResponse response = new MockHttpServletResponse();
        // With no FileInfo set, the header filename is just the body's type, and the unknown
        // extension bin falls back to application/octet-stream.
        ServletUtil.downloadFile(response, body);
        assertEquals("attachment;filename=bin", response.getHeader("Content-Disposition"));
        assertEquals("application/octet-stream;charset=UTF-8", response.getContentType());
        assertArrayEquals(new byte[] { 1, 2, 3 }, response.getContentAsByteArray());
    }

    @Test
    public void fileUploadsStoresEveryFile() throws Exception {
        MockMultipartHttpServletRequest request = new MockMultipartHttpServletRequest();
        request.addFile(new MockMultipartFile("file", "dir/上传.txt", "text/plain", "body".getBytes()));
        request.addFile(new MockMultipartFile("second", "b.txt", "text/plain", "second".getBytes()));
        request.addFile(new MockMultipartFile("empty", "e.txt", "text/plain", new byte[0]));
        Collection<FileInfo> files = ServletUtil.fileUploads(request, new ArrayList<FileInfo>(),
                FileUtil.getDeviceInfoByName("weboffice"));
        // The empty file is skipped, so three parts store two files.
        assertEquals(2, files.size());
        FileInfo stored = FileUtil.get(files.iterator().next().getId());
        // The directory part of the client's file name is dropped, and only the last segment is
        // kept as the name.
        assertEquals("上传.txt", stored.getName());
        assertArrayEquals("body".getBytes(), stored.getFileInfoBodies().iterator().next().getContent());
        // With no files and a null collection, the call answers null rather than an empty
        // collection.
        assertNull(ServletUtil.fileUploads(new MockMultipartHttpServletRequest(), null, stored.getDevice()));
    }

    @Test
    public void forwardAndMultipartThroughTheContextResolver() throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/file/upload");
        MockHttpServletResponse response = new MockHttpServletResponse();
        // The mock response only records the forward target, which the assertion reads back.
        ServletUtil.forward("/file/manager", request, response);
        assertEquals("/file/manager", response.getForwardedUrl());
        // A POST without a multipart content type is not multipart.
        assertFalse(ServletUtil.isMultipart(request));

        // Once the multipart content type and a hand-built body with boundary XX are set, the
        // request counts as multipart, and the context's resolver parses the single part named
        // file.
        request.setContentType("multipart/form-data; boundary=XX");
        request.setContent(("--XX\r\nContent-Disposition: form-data; name=\"file\"; filename=\"m.txt\"\r\n\r\n"
                + "multi\r\n--XX--\r\n").getBytes());
        assertTrue(ServletUtil.isMultipart(request));
        MultipartHttpServletRequest multipart = (MultipartHttpServletRequest) ServletUtil.resolveMultipart(request);
        assertArrayEquals("multi".getBytes(), multipart.getFile("file").getBytes());
        // Releases what resolving the multipart request allocated.
        ServletUtil.cleanupMultipart(multipart);
    }
}
