/*
 * Hibernate entity for a stored file's metadata in WEBOFFICE.TB_FILE_INFO. It links to the
 * DeviceInfo it belongs to and holds its content bodies, one FileInfoBody per extension. Scalar
 * columns take the field names, except create_time.
 */
package com.raltezo.jdbc.hibernate.file.entity;

import com.raltezo.jdbc.PO;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table(name = "TB_FILE_INFO", schema = "WEBOFFICE")
public class FileInfo extends PO {

    private static final long serialVersionUID = -3419120583315587126L;

    private String name;

    private String description;

    /** 相对设备目录的路径 */
    private String path;

    /**
     * Stored in column create_time; the other scalar fields use their own names as column names.
     */
    @Column(name = "create_time")
    private Date createTime;

    private int state;

    private int type;

    /**
     * Many files can share one device, joined through the device_id column.
     */
    @ManyToOne
    @JoinColumn(name = "device_id")
    private DeviceInfo device;

    /** 随FileInfo一起加载，事务外仍可使用 */
    @OneToMany(mappedBy = "fileInfo", fetch = FetchType.EAGER)
    private Set<FileInfoBody> fileInfoBodies = new HashSet<FileInfoBody>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public DeviceInfo getDevice() {
        return device;
    }

    public void setDevice(DeviceInfo device) {
        this.device = device;
    }

    /**
     * The link is owned by FileInfoBody.fileInfo (mappedBy), so adding a body to this set without
     * setting that body's fileInfo stores no relation. The set is loaded eagerly together with the
     * file.
     */
    public Set<FileInfoBody> getFileInfoBodies() {
        return fileInfoBodies;
    }

    /**
     * Replaces the whole set; the relation in the database still follows each body's fileInfo
     * field.
     */
    public void setFileInfoBodies(Set<FileInfoBody> fileInfoBodies) {
        this.fileInfoBodies = fileInfoBodies;
    }
}
