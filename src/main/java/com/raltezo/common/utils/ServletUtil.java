/*
 * Streams stored files and in-memory file bodies to HTTP responses, and saves multipart uploads to
 * a storage device, optionally writing file records too. Every download overload ends in the
 * InputStream variant. That variant sets the content type, Content-Disposition, length and cache
 * headers, then copies the stream. The wrappers only pick the disposition ("attachment;" or
 * "inline;"), the MIME type and the source, and they close any stream they open. Uploads go
 * through fileUpload, which stores one file per call; fileUploads splits a request into
 * single-file requests so it can reuse that path. The multipart helpers all delegate to one static
 * resolver and do nothing useful until it is set.
 */
package com.raltezo.common.utils;

import com.raltezo.jdbc.hibernate.DAOUtil;
import com.raltezo.jdbc.hibernate.file.entity.DeviceInfo;
import com.raltezo.jdbc.hibernate.file.entity.FileInfo;
import com.raltezo.jdbc.hibernate.file.entity.FileInfoBody;
import com.raltezo.jdbc.hibernate.file.util.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.multipart.MultipartResolver;
import org.springframework.web.multipart.support.DefaultMultipartHttpServletRequest;

/**
 * Servlet 基本方法及方法集
 */
public final class ServletUtil {
    /**
     * 60 * 60 * 24 * 365 = 31,536,000 seconds, which is 365 days in the seconds unit that cookie
     * max-age values use.
     */
    public static final int COOKIE_MAX_AGE = 60 * 60 * 24 * 365;
    public static final String COOKIE_PATH = "/";
    /**
     * Copy buffer used when a caller passes a buffer size of zero or less; a 150,000-byte file
     * then goes out in reads of at most 65,000, 65,000 and 20,000 bytes.
     */
    public static final int FILE_BUFFER_SIZE = 65000;
    private static Log logger = LogFactory.getLog(ServletUtil.class);
    /**
     * Shared by every static method and written only through the instance setter at the end of the
     * class. While it is null, isMultipart reports false, resolveMultipart returns the request
     * unchanged and cleanupMultipart does nothing.
     */
    private static MultipartResolver multipartResolver;

    /**
     * Call after a request from resolveMultipart has been handled, so the resolver can release the
     * parts it created; without a resolver there is nothing to release.
     */
    public static void cleanupMultipart(MultipartHttpServletRequest request) {
        if (multipartResolver == null)
            return;
        multipartResolver.cleanupMultipart(request);
    }

    /**
     * Looks up the stored file through FileUtil and takes the MIME type from the extension of the
     * record's name. The null disposition makes the core method use "attachment;", and buffer size
     * 0 selects FILE_BUFFER_SIZE.
     */
    public static void downloadFile(HttpServletResponse response, FileInfo fileInfo) throws ServletException,
            IOException {
        final File file = FileUtil.getFile(fileInfo);
        downloadFile(response, null, file, MimeUtil.getMIME(FileUtil.fileExtensionName(fileInfo.getName())), fileInfo
                .getName(), 0);
    }

    /**
     * Sends an in-memory body as an attachment by delegating to the overload that takes a
     * disposition.
     */
    public static void downloadFile(HttpServletResponse response, FileInfoBody fileInfoBody) throws ServletException,
            IOException {
        downloadFile(response, "attachment;", fileInfoBody);
    }

    /**
     * The content length set here equals the one the core method sets from the same array, so the
     * two writes agree. Passing the array length as the buffer size lets a single read copy the
     * whole body.
     */
    public static void downloadFile(HttpServletResponse response, FileInfoBody fileInfoBody, String fileName)
            throws ServletException, IOException {
        response.setContentLength(fileInfoBody.getContent().length);
        final ByteArrayInputStream inputstream = new ByteArrayInputStream(fileInfoBody.getContent());
        try {
            downloadFile(response, "attachment;", inputstream, MimeUtil.getMIME(fileInfoBody.getType()), fileName,
                    fileInfoBody.getContent().length, fileInfoBody.getContent().length);
        } finally {
            inputstream.close();
        }
    }

    /**
     * A null body is rejected before any header is written. The body's type is used for the MIME
     * lookup and is also passed on as the file name that goes into Content-Disposition.
     */
    public static void downloadFile(HttpServletResponse response, String contentDisposition, FileInfoBody fileInfoBody)
            throws ServletException, IOException {

        if (fileInfoBody == null) throw new IllegalArgumentException("File not found (1040).");

        final ByteArrayInputStream inputstream = new ByteArrayInputStream(fileInfoBody.getContent());
        try {
            downloadFile(response, contentDisposition, inputstream, MimeUtil.getMIME(fileInfoBody.getType()),
                    fileInfoBody.getType(), fileInfoBody.getContent().length, fileInfoBody.getContent().length);
        } finally {
            inputstream.close();
        }
    }

    /**
     * The existence check runs before the stream is opened, so a missing path surfaces as
     * IllegalArgumentException rather than a stream error. A null destFileName falls back to the
     * file's own name, and the size comes from File.length().
     */
    public static void downloadFile(HttpServletResponse response, String contentDisposition, File file,
                                    String contentType, String destFileName, int bufferSize) throws ServletException,
            IOException {

        if (file == null) throw new IllegalArgumentException("File not found (1040).");
        if (!file.exists()) throw new IllegalArgumentException("File '" + file.getName() + "' not found (1040).");

        // Opened here and closed in finally, so the file handle is released even when writing to
        // the response throws.
        final FileInputStream fileinputstream = new FileInputStream(file);
        try {
            if (destFileName == null)
                destFileName = file.getName();
            final long fileSize = file.length();
            downloadFile(response, contentDisposition, fileinputstream, contentType, destFileName, fileSize, bufferSize);
        } finally {
            fileinputstream.close();
        }
    }

    public static void downloadFile(HttpServletResponse response, String contentDisposition, InputStream istream,
                                    String contentType, String destFileName, long fileSize, int bufferSize)
            throws ServletException, IOException {

        // The extension MIME type is always computed from the download name, but it is used only
        // when contentType is null or empty. For example, contentType "" with name "a.pdf" gives
        // MimeUtil's type for "pdf" plus ";charset=utf-8".
        final String extensionMIME = MimeUtil.getMIME(FileUtil.fileExtensionName(destFileName));
        if (StringUtil.isNullOrEmpty(contentType) && !StringUtil.isNullOrEmpty(extensionMIME))
            response.setContentType(extensionMIME + ";charset=utf-8");
        else
            response.setContentType(contentType + ";charset=UTF-8");

        // A null disposition defaults to attachment. Each disposition value carries its own
        // trailing semicolon, so "filename=" is appended directly after it.
        contentDisposition = (contentDisposition != null) ? contentDisposition : "attachment;";
        // URLEncoder form-encodes spaces as "+", which a browser would show literally in the saved
        // name, so they are turned into "%20": "my report.pdf" becomes "my%20report.pdf".
        // Non-ASCII characters go out as UTF-8 percent escapes.
        if (!StringUtil.isNullOrEmpty(destFileName))
            response.setHeader("Content-Disposition", contentDisposition + "filename="
                    + URLEncoder.encode(destFileName, "UTF-8").replace("+", "%20"));
        else
            response.setHeader("Content-Disposition", contentDisposition);
        response.setContentLength((int) fileSize);

        response.setHeader("Pragma", "public");
        response.setHeader("Cache-Control", "max-age=0");

        int bytesSent = 0;
        if (bufferSize <= 0)
            bufferSize = FILE_BUFFER_SIZE;

        final OutputStream out = response.getOutputStream();
        final byte[] buffer = new byte[bufferSize];
        // Stops when the declared size has been written, not at end of stream. A read may return
        // fewer bytes than the buffer holds; only readCount bytes are written, and bytesSent grows
        // by the same amount. The response stream is left open.
        while (bytesSent < fileSize) {
            final int readCount = istream.read(buffer, 0, bufferSize);
            bytesSent += readCount;

            out.write(buffer, 0, readCount);
        }
    }

    /**
     * Same as the three-argument form with automatic saving of the FileInfo and its body switched
     * on.
     */
    public static FileInfo fileUpload(MultipartHttpServletRequest mr, DeviceInfo uploadDevice)
            throws ServletException, IOException {
        return fileUpload(mr, uploadDevice, true);
    }

    /**
     * Handles only the first part whose size is above zero and returns at once. Empty parts, such
     * as an unfilled file input, are skipped. Null comes back when there are no parts or every
     * part is empty.
     */
    public static FileInfo fileUpload(MultipartHttpServletRequest mr, DeviceInfo uploadDevice,
                                      boolean isAutoSaveFileInfo) throws ServletException, IOException {

        FileInfo fileInfo = null;
        // Whichever file is stored gets this description; when it is missing or empty, the
        // client's original file name is used instead, and either value is lowercased.
        final String fileDescription = mr.getParameter("file_discription");
        for (final Iterator<MultipartFile> ite = mr.getFileMap().values().iterator(); ite.hasNext(); ) {
            final MultipartFile mfile = ite.next();
            if (mfile.getSize() > 0) {
                // Keeps only the last path segment of the client-supplied name, so
                // FileUtil.buildFile decides the location on the device.
                final String fileName = baseFileName(mfile.getOriginalFilename());
                final File file = FileUtil.buildFile(uploadDevice, fileName);
                mfile.transferTo(file);

                if (logger.isDebugEnabled())
                    logger.debug("上传文件：" + mfile.getOriginalFilename() + " 存储到：" + file.getPath());

                fileInfo = new FileInfo();
                fileInfo.setCreateTime(DateUtil.nowDate());

                fileInfo.setDescription((StringUtil.isNullOrEmpty(fileDescription) ? mfile.getOriginalFilename()
                        : fileDescription).toLowerCase());

                fileInfo.setDevice(uploadDevice);
                // Name and path are stored lowercased, so "Photo.JPG" is recorded as "photo.jpg".
                fileInfo.setName(fileName.toLowerCase());
                fileInfo.setPath(FileUtil.fileInfoPath(file).toLowerCase());
                fileInfo.setState(1);
                fileInfo.setType(0);
                // The id is cleared so that save inserts a new row. The record is saved before the
                // body because the body refers to it. The body content is read back from the
                // stored file, and its type is the lowercased extension, for example "jpg".
                if (isAutoSaveFileInfo) {
                    fileInfo.setId(null);
                    DAOUtil.save(fileInfo);
                    final FileInfoBody body = new FileInfoBody();
                    body.setFileInfo(fileInfo);
                    body.setContent(FileUtil.getByteArray(file));
                    body.setType(FileUtil.fileExtensionName(fileInfo.getName()).toLowerCase());
                    DAOUtil.save(body);
                }
                return fileInfo;
            }
        }
        return fileInfo;
    }

    /**
     * Keeps the text after the last '/' or '\', so both Unix and Windows client paths work:
     * "C:\docs\Report.txt" gives "Report.txt" and "a/b/c.png" gives "c.png". With neither
     * separator both indexes are -1, so the whole name is kept. A bare "." or ".." is rejected
     * with IOException, and null passes through as null.
     */
    private static String baseFileName(String name) throws IOException {
        if (name == null)
            return null;
        final String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        if (".".equals(base) || "..".equals(base))
            throw new IOException("Invalid file name: " + name);
        return base;
    }

    /**
     * Same as the four-argument form with automatic saving switched on.
     */
    public static Collection<FileInfo> fileUploads(MultipartHttpServletRequest mr, Collection<FileInfo> files,
                                                   DeviceInfo uploadDevice) throws ServletException, IOException {
        return fileUploads(mr, files, uploadDevice, true);
    }

    /**
     * A null collection is replaced by a new HashSet; otherwise stored files are added to the
     * caller's collection. Null is returned instead of an empty collection when nothing ends up in
     * it.
     */
    public static Collection<FileInfo> fileUploads(MultipartHttpServletRequest mr, Collection<FileInfo> files,
                                                   DeviceInfo uploadDevice, boolean isAutoSaveFileInfo) throws ServletException, IOException {

        if (files == null)
            files = new HashSet<FileInfo>();
        // fileUpload stores the first non-empty file of a request, so each file goes in a request of its own
        for (final List<MultipartFile> mfiles : mr.getMultiFileMap().values()) {
            for (final MultipartFile mfile : mfiles) {
                // The LinkedMultiValueMap holds the part under its own field name, so the wrapped
                // request looks like a one-field upload to fileUpload. The empty maps give the
                // wrapper no multipart parameters of its own.
                final MultiValueMap<String, MultipartFile> one = new LinkedMultiValueMap<String, MultipartFile>();
                one.add(mfile.getName(), mfile);
                final FileInfo fileInfo = fileUpload(new DefaultMultipartHttpServletRequest(mr, one,
                        Collections.<String, String[]>emptyMap(), Collections.<String, String>emptyMap()),
                        uploadDevice, isAutoSaveFileInfo);
                if (fileInfo != null)
                    files.add(fileInfo);
            }
        }
        if (logger.isDebugEnabled())
            logger.debug("上传文件结束，共上传了：" + mr.getFileMap().size() + " 个文件。");
        return files.isEmpty() ? null : files;
    }

    /**
     * A null or empty target does nothing, so callers can pass an optional target. Otherwise the
     * request is handed to the dispatcher, and after the forward the caller should not write to
     * the response.
     */
    public static void forward(String target, HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        if (target == null || target.length() == 0) {
            return;
        }
        final RequestDispatcher rd = request.getRequestDispatcher(target);
        rd.forward(request, response);
    }

    public static boolean isMultipart(HttpServletRequest request) {
        if (multipartResolver == null) {
            return false;
        } else {
            return multipartResolver.isMultipart(request);
        }
    }

    /**
     * Without a resolver the same request object is returned, so callers can use the result either
     * way. Only a resolved request needs a matching cleanupMultipart call.
     */
    public static HttpServletRequest resolveMultipart(HttpServletRequest request) {
        if (multipartResolver == null) {
            return request;
        } else {
            return multipartResolver.resolveMultipart(request);
        }
    }

    /**
     * 直接浏览FileInfo对应的文件
     */
    public static void viewFile(HttpServletResponse response, FileInfo fileInfo) throws ServletException, IOException {
        // Same lookup as the FileInfo download, but with the "inline;" disposition, so browsers
        // show the file instead of saving it.
        final File file = FileUtil.getFile(fileInfo);
        downloadFile(response, "inline;", file, MimeUtil.getMIME(FileUtil.fileExtensionName(fileInfo.getName())),
                fileInfo.getName(), 0);
    }

    /**
     * 直接浏览FileInfo对应的文件
     */
    public static void viewFile(HttpServletResponse response, FileInfo fileInfo, String extName)
            throws ServletException, IOException {
        // extName selects both the stored variant fetched by FileUtil.getFile and the MIME type,
        // while the name sent to the client stays the record's name.
        final File file = FileUtil.getFile(fileInfo, extName);
        downloadFile(response, "inline;", file, MimeUtil.getMIME(extName), fileInfo.getName(), 0);
    }

    /**
     * An instance method that writes the static field: a call on any instance replaces the
     * resolver for every static caller until it is set again.
     */
    public void setMultipartResolver(MultipartResolver multipartResolver) {
        ServletUtil.multipartResolver = multipartResolver;
    }

}
