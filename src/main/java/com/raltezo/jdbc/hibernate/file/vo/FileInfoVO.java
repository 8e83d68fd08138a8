/*
 * JSON-ready copy of FileInfo's scalar fields, without the device or the bodies. Field names and
 * types match FileInfo's, so BeanUtil.copyProperties can fill it, and id is found in PO because
 * findField searches superclasses. Output goes through VO.getJsonString or VO.voListToJson.
 */
package com.raltezo.jdbc.hibernate.file.vo;

import com.raltezo.common.VO;

import java.util.Date;

public class FileInfoVO extends VO {

    private static final long serialVersionUID = 6112390480931785561L;

    private String id;
    private String name;
    private String description;
    private String path;
    private Date createTime;
    private int state;
    /**
     * These stay int like FileInfo.state and FileInfo.type, so the isAssignableFrom check in
     * copyProperties accepts them.
     */
    private int type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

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
}
