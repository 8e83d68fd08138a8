/*
 * Mapped superclass that gives every entity a string primary key in column uuid, which Hibernate's
 * uuid generator assigns on save.
 */
package com.raltezo.jdbc;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

import org.hibernate.annotations.GenericGenerator;

/**
 * 所有实体的基类，主键为uuid列，保存时由Hibernate生成
 */
@MappedSuperclass
public abstract class PO implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(generator = "uuid")
    @GenericGenerator(name = "uuid", strategy = "uuid")
    @Column(name = "uuid", length = 36)
    private String id;

    public String getId() {
        return id;
    }

    /**
     * On save, an id set beforehand is replaced by the generated one, as DAOUtilTest checks.
     */
    public void setId(String id) {
        this.id = id;
    }
}
