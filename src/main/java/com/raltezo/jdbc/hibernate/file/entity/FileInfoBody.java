/*
 * Hibernate entity holding one content variant of a FileInfo in WEBOFFICE.TB_FILE_INFO_BODY, keyed
 * by extension, so one file can carry, for example, both a txt body and a pdf body.
 */
package com.raltezo.jdbc.hibernate.file.entity;

import com.raltezo.jdbc.PO;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * 文件内容，按扩展名区分
 */
@Entity
@Table(name = "TB_FILE_INFO_BODY", schema = "WEBOFFICE")
public class FileInfoBody extends PO {

    private static final long serialVersionUID = 2650923163839531851L;

    /**
     * Owning side of FileInfo.fileInfoBodies: this field's file_info_id column is what ties a body
     * to its file.
     */
    @ManyToOne
    @JoinColumn(name = "file_info_id")
    private FileInfo fileInfo;

    /**
     * The whole content is held in memory as a byte array and mapped to a large-object column.
     */
    @Lob
    private byte[] content;

    /** 扩展名 */
    private String type;

    public FileInfo getFileInfo() {
        return fileInfo;
    }

    public void setFileInfo(FileInfo fileInfo) {
        this.fileInfo = fileInfo;
    }

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
