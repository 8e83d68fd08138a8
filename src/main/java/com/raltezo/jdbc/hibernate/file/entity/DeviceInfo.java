/*
 * Persists a storage device, a named root location. FileUtil resolves files by joining the
 * device's path with each file's relative path. The integer constants give the codes for the type,
 * access level and state columns. The type codes and the access codes are separate sets, so
 * TYPE_FILE_SYSTEM and AL_PUBLIC both being 0 does not link them.
 */
package com.raltezo.jdbc.hibernate.file.entity;

import com.raltezo.jdbc.PO;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TB_DEVICE_INFO", schema = "WEBOFFICE")
public class DeviceInfo extends PO {

    private static final long serialVersionUID = 5477061165479112343L;

    /** 文件系统 */
    public static final int TYPE_FILE_SYSTEM = 0;

    /** 公开访问 */
    public static final int AL_PUBLIC = 0;

    /** 内部访问 */
    public static final int AL_PROTECTED = 1;

    /** 私有访问 */
    public static final int AL_PRIVATE = 2;

    /** FTP */
    public static final int TYPE_FTP = 1;

    /** JAR磁盘 */
    public static final int TYPE_JAR = 2;

    /** 只读 */
    public static final int TYPE_READONLY = 3;

    /** 可用 */
    public static final int STATE_ACTIVE = 1;
    /** 停用 */
    public static final int STATE_DELETE = 2;
    /** 等待维护 */
    public static final int STATE_WAIT = 0;
    /** 修复中 */
    public static final int STATE_FIXING = 4;
    /** 异常 */
    public static final int STATE_ERROR = 3;

    /** web */
    public static final int TYPE_WEB = 4;
    /** socket */
    public static final int TYPE_SOCKET = 5;

    @Column(name = "access_live")
    private int accessLive = AL_PUBLIC;

    private String description;

    /**
     * Kept unique because FileUtil and the upload service look devices up by this name alone.
     */
    @Column(name = "name", length = 64, unique = true)
    private String name;

    /**
     * Root directory of the device. buildFile creates it if it is missing, and FileInfo paths are
     * stored relative to it.
     */
    @Column(name = "path", length = 1024)
    private String path;

    @Column(name = "linux_path", length = 1024)
    private String linuxPath;

    /**
     * A new device is active, of file-system type and publicly accessible unless a setter changes
     * this.
     */
    private int state = STATE_ACTIVE;

    private int type = TYPE_FILE_SYSTEM;

    // GET/SET ==============================================
    public DeviceInfo() {
        // The no-argument form gives a device with null name and path, still in the active state.
        this(null, null);
    }

    public DeviceInfo(String name, String path) {
        super();
        this.name = name;
        this.path = path;
        // State is set to active again here, so both constructors yield an active device.
        this.state = STATE_ACTIVE;
    }

    
    public int getAccessLive() {
        return accessLive;
    }
    
    public void setAccessLive(int accessLive) {
        this.accessLive = accessLive;
    }
    
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getLinuxPath() {
        return linuxPath;
    }

    public void setLinuxPath(String linuxPath) {
        this.linuxPath = linuxPath;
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



}
