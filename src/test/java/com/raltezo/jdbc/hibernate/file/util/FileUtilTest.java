/*
 * Checks FileUtil's storage round trip: creating a FileInfo on a named device, writing body bytes
 * under that device's upload folder, reading them back by extension, deleting the record with or
 * without its file, and the string rules for extensions and relative paths. Every step runs
 * against the context that ContextTest provides.
 */
package com.raltezo.jdbc.hibernate.file.util;

import com.raltezo.ContextTest;
import com.raltezo.jdbc.hibernate.file.entity.FileInfo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

public class FileUtilTest extends ContextTest {

    @Test
    public void createStoresBodiesAndWritesTheirFiles() throws Exception {
        // With no device named, the record goes to the "fileUpload" device, whose root resolves
        // here to upload/fileUpload, and the file already exists on disk.
        FileInfo fileInfo = FileUtil.create("报告.doc");
        assertEquals("fileUpload", fileInfo.getDevice().getName());
        File file = new File("upload/fileUpload", fileInfo.getPath());
        assertTrue(file.isFile());
        assertEquals("weboffice", FileUtil.create("a.doc", "weboffice").getDevice().getName());

        // An extra body stored under "pdf" lands beside the original at the same path with .doc
        // swapped for .pdf.
        FileUtil.saveByteArrayToFileInfo("pdf bytes".getBytes(), fileInfo, "pdf");
        File pdf = FileUtil.getFile(FileUtil.get(fileInfo.getId()), "pdf");
        assertEquals(file.getPath().replace(".doc", ".pdf"), pdf.getPath());
        assertArrayEquals("pdf bytes".getBytes(), FileUtil.getByteArray(pdf));

        File source = File.createTempFile("source", ".txt");
        FileOutputStream out = new FileOutputStream(source);
        out.write("doc bytes".getBytes());
        out.close();
        // A null extension writes the default body, so the record ends with two bodies: this one
        // and the pdf.
        FileUtil.saveFileToFileInfo(source, fileInfo, null);
        assertArrayEquals("doc bytes".getBytes(), FileUtil.getByteArray(FileUtil.getFile(fileInfo)));
        assertEquals(2, FileUtil.get(fileInfo.getId()).getFileInfoBodies().size());
        source.delete();

        // An unknown device name yields null instead of throwing.
        assertNull(FileUtil.create("x.doc", "no such device"));
    }

    @Test
    public void deleteRemovesRowsAndOptionallyTheFile() throws Exception {
        FileInfo kept = FileUtil.saveByteArrayToFileInfo("a".getBytes(), FileUtil.create("kept.txt"));
        // Passing false removes the database row but leaves the file on disk.
        assertTrue(FileUtil.delete(kept, false));
        assertNull(FileUtil.get(kept.getId()));
        assertTrue(new File("upload/fileUpload", kept.getPath()).exists());

        FileInfo removed = FileUtil.create("removed.txt");
        assertTrue(FileUtil.delete(removed));
        assertFalse(new File("upload/fileUpload", removed.getPath()).exists());
        // Deleting an already deleted record still returns true, while a FileInfo that was never
        // stored returns false.
        assertTrue(FileUtil.delete(removed));
        assertFalse(FileUtil.delete(new FileInfo()));
    }

    @Test
    public void extensionAndPathRules() {
        // The extension is the text after the last dot, a name without a dot comes back whole, and
        // a trailing dot or null gives the empty string.
        assertEquals("txt", FileUtil.fileExtensionName("a.b.txt"));
        assertEquals("README", FileUtil.fileExtensionName("README"));
        assertEquals("", FileUtil.fileExtensionName("name."));
        assertEquals("", FileUtil.fileExtensionName(null));
        assertEquals("2026" + File.separator + "1216" + File.separator + "f.txt",
                FileUtil.fileInfoPath(new File("/store/device/2026/1216/f.txt")));
        assertEquals("f.txt", FileUtil.fileInfoPath(new File("f.txt")));
        // A missing file reads as an empty array, not an exception.
        assertEquals(0, FileUtil.getByteArray(new File("upload/no such file")).length);
        assertNull(FileUtil.getDeviceInfoByName("no such device"));
    }
}
