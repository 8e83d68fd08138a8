/*
 * Test base class. Subclasses get the web application context injected and can rebuild
 * TB_KEY_ENTITY through JDBCDAOSupport, so each test starts from rows it chose itself.
 */
package com.raltezo;

import com.raltezo.jdbc.JDBCDAOSupport;
import com.raltezo.jdbc.KeyEntity;

import static org.junit.Assert.assertEquals;

import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.web.context.WebApplicationContext;

/** Runs a test inside the program's own Spring context, against the MariaDB of mysql.properties. */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextConfiguration("classpath:applicationContext.xml")
public abstract class ContextTest {

    @Autowired
    protected WebApplicationContext context;

    /** Creates TB_KEY_ENTITY anew, holding one row per name, with amount counting from 1. */
    protected static void keyTable(String... names) {
        JDBCDAOSupport<KeyEntity> jdbc = new JDBCDAOSupport<KeyEntity>();
        // Both statements go in one executeUpdate call, which answers 1 only when all of them
        // succeed.
        assertEquals(1, jdbc.executeUpdate(new String[] { "drop table if exists TB_KEY_ENTITY",
                "create table TB_KEY_ENTITY (uuid varchar(36) primary key, key_name varchar(64),"
                        + " name varchar(64), amount int not null default 0, created timestamp null)" }));
        // Row i gets key k(i+1), the given name and amount i+1, so keyTable("a", "b") stores (k1,
        // a, 1) and (k2, b, 2). With no names the table is left empty.
        for (int i = 0; i < names.length; i++) {
            assertEquals(1, jdbc.save(new KeyEntity("k" + (i + 1), names[i], i + 1)));
        }
    }
}
