/*
 * Test entity with public fields and explicit @Column names; the key field is stored in column
 * key_name.
 */
package com.raltezo.jdbc;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/** An entity with a key property, mapped both by Hibernate and by JDBCDAOSupport. */
@Entity
@Table(name = "TB_KEY_ENTITY")
public class KeyEntity extends PO {
    private static final long serialVersionUID = 1L;

    @Column(name = "key_name")
    public String key;

    @Column(name = "name")
    public String name;

    @Column(name = "amount")
    public int amount;

    @Column(name = "created")
    public Date created;

    /**
     * No-argument constructor that Hibernate needs to build instances.
     */
    public KeyEntity() {
    }

    /**
     * Leaves created null and id unset until the entity is saved.
     */
    public KeyEntity(String key, String name, int amount) {
        this.key = key;
        this.name = name;
        this.amount = amount;
    }
}
