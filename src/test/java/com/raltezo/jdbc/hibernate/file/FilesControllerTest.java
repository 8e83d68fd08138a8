/*
 * Drives the file controller end to end through MockMvc on the real web context: uploading files
 * to a device, downloading a file or one of its bodies, listing files by id, rendering the manager
 * page and serving the upload swf. Each upload stores a new file, and the id in the returned JSON
 * is used to read it back through FileUtil.
 */
package com.raltezo.jdbc.hibernate.file;

import com.raltezo.ContextTest;
import com.raltezo.jdbc.hibernate.file.util.FileUtil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.io.File;
import java.net.URLEncoder;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

public class FilesControllerTest extends ContextTest {

    /**
     * getBytes uses the platform default charset, and these same bytes are compared after upload
     * and after download.
     */
    private static final byte[] CONTENT = "第一行\nsecond line\n".getBytes();

    private MockMvc mvc;

    @Before
    public void setUp() {
        // Built from the whole web context, so requests pass through the configured controllers,
        // converters and multipart handling.
        mvc = MockMvcBuilders.webAppContextSetup(context).build();
    }

    /**
     * Sends CONTENT as the part named file together with only the first parameter pair, and parses
     * the response as a JSON object.
     */
    private JSONObject upload(String name, String... params) throws Exception {
        String answer = mvc.perform(fileUpload("/file/upload").file(new MockMultipartFile("file", name, "text/plain",
                CONTENT)).param(params[0], params[1])).andReturn().getResponse().getContentAsString();
        return JSONObject.fromObject(answer);
    }

    @Test
    public void uploadStoresTheFileAndItsBody() throws Exception {
        // The description arrives in the parameter file_discription.
        JSONObject vo = upload("笔记.txt", "file_discription", "说明");
        assertEquals("笔记.txt", vo.getString("name"));
        assertEquals("说明", vo.getString("description"));
        // With no deviceName given, the file is written under upload/weboffice at the stored path,
        // which is relative to that directory.
        assertArrayEquals(CONTENT, FileUtil.getByteArray(new File("upload/weboffice", vo.getString("path"))));
        // The body's type is the extension taken from the file name.
        assertEquals("txt", FileUtil.get(vo.getString("id")).getFileInfoBodies().iterator().next().getType());

        // A deviceName parameter stores the file under that device.
        assertEquals("fileUpload", FileUtil.get(upload("a.txt", "deviceName", "fileUpload").getString("id"))
                .getDevice().getName());
    }

    @Test
    public void uploadAnswersFalseWithoutFileOrDevice() throws Exception {
        // A request without a file part answers the text false, and so does a device name that
        // matches no device.
        assertEquals("false", mvc.perform(fileUpload("/file/upload").param("deviceName", "weboffice")).andReturn()
                .getResponse().getContentAsString());
        assertEquals("false", mvc.perform(fileUpload("/file/upload").file(new MockMultipartFile("file", "a.txt",
                "text/plain", CONTENT)).param("deviceName", "no such device")).andReturn().getResponse()
                .getContentAsString());
    }

    @Test
    public void downloadGivesTheStoredFileAndBodyOfAType() throws Exception {
        String id = upload("下载.txt", "file_discription", "d").getString("id");
        MockHttpServletResponse response = mvc.perform(get("/file/download/" + id)).andReturn().getResponse();
        // The download name is URL-encoded as UTF-8, and the content type comes from the txt
        // extension.
        assertEquals("attachment;filename=" + URLEncoder.encode("下载.txt", "UTF-8"),
                response.getHeader("Content-Disposition"));
        assertTrue(response.getContentType().startsWith("text/plain"));
        assertArrayEquals(CONTENT, response.getContentAsByteArray());

        // Asking for a body type appends that extension to the file name, giving 下载.txt.txt.
        response = mvc.perform(get("/file/download/" + id + "/txt")).andReturn().getResponse();
        assertEquals("attachment;filename=" + URLEncoder.encode("下载.txt.txt", "UTF-8"),
                response.getHeader("Content-Disposition"));
        assertArrayEquals(CONTENT, response.getContentAsByteArray());
        // A type with no stored body gives an empty response.
        assertEquals(0, mvc.perform(get("/file/download/" + id + "/pdf")).andReturn().getResponse()
                .getContentAsByteArray().length);
    }

    @Test
    public void findListsTheNamedFiles() throws Exception {
        String first = upload("one.txt", "deviceName", "weboffice").getString("id");
        String second = upload("two.txt", "deviceName", "weboffice").getString("id");
        // ids is a comma-separated list, and each id found adds one entry to the JSON array.
        JSONArray found = JSONArray.fromObject(mvc.perform(post("/file/find").param("ids", first + "," + second))
                .andReturn().getResponse().getContentAsString());
        assertEquals(2, found.size());
        assertTrue(found.toString().contains("\"two.txt\""));
        // Empty ids answer an empty array.
        assertEquals("[]", mvc.perform(post("/file/find").param("ids", "")).andReturn().getResponse()
                .getContentAsString());
    }

    @Test
    public void managerPageAndSwf() throws Exception {
        String page = mvc.perform(get("/file/manager").param("fileInfoIds", "a\"b")).andReturn().getResponse()
                .getContentAsString();
        // The parameter is written into a JavaScript string literal with its quote escaped.
        assertTrue(page.contains("var fileInfoIds = \"a\\\"b\";"));
        byte[] swf = mvc.perform(post("/file/uploadifyswf")).andReturn().getResponse().getContentAsByteArray();
        // The response starts with FWS, the signature of an uncompressed SWF file.
        assertEquals("FWS", new String(swf, 0, 3));
    }
}
