/*
 * Keeps each FileInfo in two places: a physical file under its device's root directory, and
 * FileInfoBody rows that hold the bytes for each extension. buildFile picks a unique timestamped
 * path, and the relative part of that path becomes FileInfo.path. saveByteArrayToFileInfo stores
 * bytes as a body and then calls getFile, which writes that body back to disk. getFile rebuilds
 * the disk path from the device root, FileInfo.path and a chosen extension. A record must be saved
 * before its bodies are looked up, because getFileBody reloads the FileInfo by its ID.
 */
package com.raltezo.jdbc.hibernate.file.util;

import com.raltezo.common.utils.DateUtil;
import com.raltezo.common.utils.StringUtil;
import com.raltezo.jdbc.hibernate.DAOUtil;
import com.raltezo.jdbc.hibernate.file.entity.DeviceInfo;
import com.raltezo.jdbc.hibernate.file.entity.FileInfo;
import com.raltezo.jdbc.hibernate.file.entity.FileInfoBody;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.output.NullOutputStream;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 描述：文件工具类
 */
public final class FileUtil {

    private static Log logger = LogFactory.getLog(FileUtil.class);

    public static final String FILEPATHDIRFORMATSTR = "yyyy/MMdd/"; // 存放路径的字符串
    public static final String FILEPATHFORMATSTR = "yyyy/MMdd/HHmmssSSS"; // 存放路径的字符串
    /**
     * Shared across calls. Its only user, buildPath, runs inside buildFile's lock, so this class
     * never formats with it concurrently.
     */
    private static DateFormat filePathFormat = new SimpleDateFormat(FILEPATHFORMATSTR); // 路径使用的文件夹

    /**
     * Guards the step in buildFile that picks a free name and then creates the file, so two
     * threads cannot claim the same path.
     */
    private static Object buildFileLock = new Object();
    /**
     * Device that create uses when no device name is given.
     */
    private static String deviceName = "fileUpload";

    /**
     * 描述：通过文件名称和设备新建FileInfo
     * @param fileName
     * @param deviceName
     * @return
     */
    public static FileInfo create(String fileName, String deviceName) {
        if (StringUtil.isNullOrEmpty(deviceName)) {
            deviceName = FileUtil.deviceName;
        }

        FileInfo fileInfo = new FileInfo();

        try {
            DeviceInfo device = getDeviceInfoByName(deviceName);
            fileInfo.setDevice(device);

            // Creates an empty file with a unique timestamped name under the device root. Only the
            // path relative to the root, such as yyyy/MMdd/HHmmssSSS.doc, is stored.
            File file = buildFile(device, fileName);
            fileInfo.setPath(fileInfoPath(file));
            fileInfo.setName(fileName);
            fileInfo.setDescription(fileName);
            fileInfo.setCreateTime(DateUtil.nowDate());
            fileInfo.setState(1);
            fileInfo.setType(0);

            // Saved before the body step so the record has an ID. The file was just created empty,
            // so saveFileToFileInfo adds no body here.
            DAOUtil.save(fileInfo);

            saveFileToFileInfo(file, fileInfo, "doc");
            return fileInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static FileInfo create(String fileName) {
        return create(fileName, null);
    }

    /**
     * 获取文件
     * 
     * @param id
     * @return
     */
    public static FileInfo get(String id) {
        return DAOUtil.get(FileInfo.class, id);
    }

    /**
     * 描述：通过ID删除文件信息
     * @param fileInfo
     * @return
     */
    public static boolean delete(FileInfo fileInfo) {
        return delete(fileInfo, true);
    }

    /**
     * 描述：删除指定文件
     * @param fileInfo
     * @param isDeleteFile 是否在硬盘上删除相关文件
     */
    public static boolean delete(FileInfo fileInfo, boolean isDeleteFile) {
        // Returns false only when the argument or its device is null. Otherwise it returns true,
        // even when no stored record was found.
        if (fileInfo == null || fileInfo.getDevice() == null) {
            return false;
        }

        // Reloads the record so that its bodies collection is the persisted one. Of the passed
        // object, only the ID and the device check are used.
        fileInfo = get(fileInfo.getId());
        if (null != fileInfo) {
            // 删除文件内容
            if (null != fileInfo.getFileInfoBodies()) {
                // Each body is deleted before the FileInfo itself is deleted.
                for (FileInfoBody b : fileInfo.getFileInfoBodies()) {
                    DAOUtil.delete(b);
                }
            }

            fileInfo.setFileInfoBodies(null);
            DAOUtil.delete(fileInfo);
        }

        if (isDeleteFile && null != fileInfo) {
            // Only the file at the stored path is removed, and a missing file is ignored. Copies
            // that getFile wrote under other extensions stay on disk.
            File file = new File(fileInfo.getDevice().getPath() + File.separator + fileInfo.getPath());
            if (file.exists()) {
                file.delete();
            }
        }

        return true;
    }

    /**
     * 描述：通过设备名称获取设备
     * @param deviceName
     * @return
     */
    public static DeviceInfo getDeviceInfoByName(String deviceName) {
        return DAOUtil.getByProperty(DeviceInfo.class, "name", deviceName);
    }

    /**
     * 描述：将FileInfo的物理文件实例化
     * @param fileInfo
     * @return
     */
    public static File getFile(FileInfo fileInfo) {
        return getFile(fileInfo, null);
    }

    /**
     * 描述：通过扩展名实例化FileInfo的文件
     * @param fileInfo
     * @param extName
     * @return
     */
    public static File getFile(FileInfo fileInfo, String extName) {
        if (null == fileInfo.getDevice() || StringUtil.isNullOrEmpty(fileInfo.getPath())) {
            return null;
        }

        // The extension defaults to the one in the file's name. A dotless name is returned whole
        // by fileExtensionName, so a FileInfo named readme gets the extension readme.
        extName = StringUtil.emptyToDefault(extName, fileExtensionName(fileInfo.getName()));
        File file = null;

        // The stored path's own extension is swapped for the requested one. For example,
        // yyyy/MMdd/HHmmssSSS.doc with pdf becomes yyyy/MMdd/HHmmssSSS.pdf under the device root.
        String path = fileInfo.getPath();
        if (path.lastIndexOf(".") > 0) {
            path = path.substring(0, path.lastIndexOf("."));
        }
        file = new File(fileInfo.getDevice().getPath() + File.separator + path + "." + extName);

        // The file is made to exist, even empty, before any content is written. A failure to
        // create it is only logged.
        if (!file.exists()) {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            try {
                file.createNewFile();
            } catch (IOException e) {
                logger.error("文件创建失败");
            }
        }

        try {
            // When a body of this extension exists, its bytes overwrite the disk file. Otherwise
            // an empty body of that type is saved; later calls find it, but since it has no
            // content they write nothing from it.
            FileInfoBody fb = getFileBody(fileInfo.getId(), extName);
            if (fb != null) {
                OutputStream ostream = getOutputStream(file);
                if (ostream != null && null != fb.getContent()) {
                    try {
                        ostream.write(fb.getContent());
                    } finally {
                        ostream.close();
                    }
                }
            } else {
                // 没有该文件主体
                fb = new FileInfoBody();
                fb.setType(extName);
                fb.setFileInfo(fileInfo);
                DAOUtil.saveOrUpdate(fb);
            }
        } catch (IOException e) {
            logger.error("文件未找到: fileInfoId:" + fileInfo.getId());
        }

        return file;
    }

    /**
     * 新建文件
     * @param deviceInfo
     * @return
     * @throws IOException
     */
    public static File buildFile(DeviceInfo deviceInfo) throws IOException {
        return buildFile(deviceInfo, null);
    }

    /**
     * 使用指定设备新建文件
     */
    public static File buildFile(DeviceInfo deviceInfo, String fileName) throws IOException {
        // 创建目录
        File tempFileDir = new File(deviceInfo.getPath());
        // Creates the device root if it is missing and leaves an existing one alone.
        tempFileDir.mkdirs();

        return buildFile(tempFileDir, fileName);
    }

    /**
     * 获取文件扩展名
     * 
     * @param fileName
     * @return
     */
    public static String fileExtensionName(String fileName) {
        if (fileName == null || fileName.length() == 0) {
            return "";
        }

        int extensionStart = 0;
        int dotIndex = 0;
        if (fileName.indexOf(".") == -1) {
            return fileName;
        }

        // Returns the text after the last dot. For report.final.doc, the start moves past the dots
        // at 6 and 12, and doc is returned. A trailing dot gives an empty string.
        while (true) {
            dotIndex = fileName.indexOf(".", extensionStart);

            if (-1 == dotIndex) {
                return fileName.substring(extensionStart);
            } else {
                extensionStart = dotIndex + 1;
            }
        }
    }

    /**
     * 描述：获取文件路径地址
     * @param file
     * @return
     */
    public static String fileInfoPath(File file) {
        // Keeps the parts below the third parent. For root/yyyy/MMdd/HHmmssSSS.doc this returns
        // yyyy/MMdd/HHmmssSSS.doc, which matches the layout buildPath produces.
        return fileNameWithParentPath(file, 2);
    }

    /**
     * 保存文件信息
     * 
     * @param file
     * @param fileInfo
     * @param extName
     * @return
     * @throws IOException
     */
    public static FileInfo saveFileToFileInfo(File file, FileInfo fileInfo, String extName)
            throws IOException {
        // The record is saved first so it has an ID for the body lookup. A missing or empty file
        // stops here, and no body is added.
        DAOUtil.saveOrUpdate(fileInfo);
        if (null != file && file.isFile() && file.exists()) {
            // 如果文件不是空的
            byte[] fileBody = FileUtil.getByteArray(file);
            if (fileBody.length > 0) {
                return saveByteArrayToFileInfo(fileBody, fileInfo,
                        StringUtil.emptyToDefault(extName, fileExtensionName(fileInfo.getName())));
            }
        }

        return fileInfo;
    }

    /**
     * 保存流到fileinfo
     */
    public static FileInfo saveByteArrayToFileInfo(byte[] fileBody, FileInfo fileInfo)
            throws IOException {
        return saveByteArrayToFileInfo(fileBody, fileInfo, null);
    }

    /**
     * 保存流到fileinfo
     */
    public static FileInfo saveByteArrayToFileInfo(byte[] fileBody, FileInfo fileInfo, String extName)
            throws IOException {
        DAOUtil.saveOrUpdate(fileInfo);
        extName = StringUtil.emptyToDefault(extName, fileExtensionName(fileInfo.getName()));

        // Null bytes are stored as an empty body rather than skipped.
        if (fileBody == null) {
            fileBody = new byte[0];
        }

        // An existing body of the same extension is reused and its content overwritten; otherwise
        // a new body is created.
        FileInfoBody body = getFileBody(fileInfo.getId(), extName);
        if (null == body) {
            body = new FileInfoBody();
            body.setType(extName);
        }

        // 写入内容
        body.setFileInfo(fileInfo);
        body.setContent(fileBody);
        DAOUtil.saveOrUpdate(body);

        // 刷新获取文件
        DAOUtil.refresh(fileInfo);
        FileUtil.getFile(fileInfo, extName);

        return fileInfo;
    }

    /**
     * 获取文件byte流
     * 
     * @param file
     * @return
     */
    public static byte[] getByteArray(File file) {
        // The file's length sets the buffer sizes. A missing, non-regular or empty file yields an
        // empty array. Read errors are only logged, and the bytes read so far are returned.
        int bufferSize = (int) file.length();
        if (!file.exists() || !file.isFile() || bufferSize <= 0) {
            return new byte[0];
        }

        ByteArrayOutputStream ostream = new ByteArrayOutputStream(bufferSize);
        FileInputStream fileinputstream = null;

        try {
            fileinputstream = new FileInputStream(file);
            byte[] buffer = new byte[bufferSize];

            int k = 0;
            while (k < file.length()) {
                int j = fileinputstream.read(buffer, 0, bufferSize);
                k += j;
                ostream.write(buffer, 0, j);
            }
        } catch (FileNotFoundException e) {
            logger.warn("文件获取错误！");
        } catch (IOException e) {
            logger.warn("文件获取错误！");
        } finally {
            if (null != fileinputstream) {
                try {
                    fileinputstream.close();
                } catch (IOException e) {
                    logger.warn("文件获取错误！");
                }
            }
        }

        return ostream.toByteArray();
    }

    // =============================<私有方法>=============================
    private static OutputStream getOutputStream(File file) {
        if (file == null) {
            return null;
        }

        // For a file that does not exist, the returned stream discards all writes and no file is
        // created.
        if (file.exists()) {
            try {
                return new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                logger.error("文件未找到", e);
            }
        }

        return new NullOutputStream();
    }

    private static FileInfoBody getFileBody(String fileInfoId, String extName) {
        FileInfo f = DAOUtil.get(FileInfo.class, fileInfoId);
        // Returns the first body whose type equals extName. It returns null if the record is
        // missing or no type matches. extName must not be null.
        if (null == f || f.getFileInfoBodies().size() == 0) {
            return null;
        }

        FileInfoBody body = null;
        for (FileInfoBody fb : f.getFileInfoBodies()) {
            if (extName.equals(fb.getType())) {
                body = fb;
                break;
            }
        }

        return body;
    }

    @SuppressWarnings("unused")
    private static void copyFile(File sourceFile, File targetFile) throws IOException {
        int byteread = 0;

        if (sourceFile.exists()) { // 文件存在时
            InputStream inStream = new FileInputStream(sourceFile); // 读入原文件
            FileOutputStream fs = new FileOutputStream(targetFile);
            byte[] buffer = new byte[1444];

            while ((byteread = inStream.read(buffer)) != -1) {
                fs.write(buffer, 0, byteread);
            }

            inStream.close();
            fs.close();
        }
    }

    /**
     * 描述：新建文件
     * @param folder 文件路径
     * @param fileName 文件名称
     * @return
     * @throws IOException
     */
    private static File buildFile(File folder, String fileName) throws IOException {
        File file = null;

        // The name is regenerated until it is free. With millisecond timestamps, a second request
        // in the same millisecond loops until the clock moves on. The lock is held from the check
        // until createNewFile, so threads using this class cannot take the same name.
        synchronized (buildFileLock) {
            do {
                file = new File(folder.getAbsolutePath() + File.separator + buildPath(fileName));
                file.getParentFile().mkdirs();
            } while (file.exists());

            file.createNewFile();
        }

        return file;
    }

    /**
     * 新建file地址
     * @param fileName
     * @return
     */
    private static String buildPath(String fileName) {
        String path = filePathFormat.format(new Date());
        String extStr = fileExtensionName(fileName);
        // An empty extension leaves the path without a dot, so a null fileName gives just
        // yyyy/MMdd/HHmmssSSS.
        if (!StringUtil.isNullOrEmpty(extStr)) {
            path = path + "." + extStr;
        }

        return path;
    }

    private static String fileNameWithParentPath(File file, int parentPathLevel) {
        if (file == null) {
            return null;
        }

        File tmpFile = file;
        // Climbs up to parentPathLevel + 1 parents and stops early at the filesystem root. With
        // level 2, a/b/yyyy/MMdd/f.doc climbs to a/b.
        for (int i = 0; i <= parentPathLevel; i++) {
            File parentFile = tmpFile.getParentFile();
            if (parentFile == null) {
                break;
            }
            tmpFile = parentFile;
        }

        String result = null;
        // A file with no parent yields its bare name. Otherwise the climbed prefix is cut off and
        // the leading separator is dropped, which gives yyyy/MMdd/f.doc.
        if (tmpFile == file) {
            result = file.getName();
        } else {
            result = file.getPath().substring(tmpFile.getPath().length());
        }

        if (result.startsWith(File.separator)) {
            result = result.substring(File.separator.length());
        }

        return result;
    }
}
