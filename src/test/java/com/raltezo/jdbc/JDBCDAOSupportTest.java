/*
 * Exercises JDBCDAOSupport on TB_KEY_ENTITY: saving, reading through property maps, updating,
 * deleting, and the all-or-nothing behaviour of executeUpdate.
 */
package com.raltezo.jdbc;

import com.raltezo.ContextTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class JDBCDAOSupportTest extends ContextTest {

    private final JDBCDAOSupport<KeyEntity> dao = new JDBCDAOSupport<KeyEntity>();

    @Test
    public void savesUpdatesFindsAndDeletes() {
        keyTable("plain");
        // A name containing a single quote and a backslash checks that values reach the database
        // intact instead of breaking the statement.
        KeyEntity quoted = new KeyEntity("k9", "O'Brien \\ co", 7);
        // A fixed instant, so the timestamp can be compared after the round trip.
        quoted.created = new Date(1797392794000L);
        assertEquals(1, dao.save(quoted));
        assertNotNull(quoted.getId());
        // Criteria maps are keyed by field names such as id and key, not by column names such as
        // uuid and key_name.
        assertEquals(quoted.created, dao.get(KeyEntity.class, Collections.<String, Object>singletonMap("id", quoted.getId())).created);

        Map<String, Object> byName = Collections.<String, Object>singletonMap("name", "O'Brien \\ co");
        KeyEntity found = dao.get(KeyEntity.class, byName);
        assertEquals(quoted.getId(), found.getId());
        assertEquals("k9", found.key);
        assertEquals(7, found.amount);

        found.amount = 8;
        assertEquals(1, dao.update(found));
        Map<String, Object> byAmount = new HashMap<String, Object>();
        byAmount.put("amount", 8);
        byAmount.put("key", "k9");
        List<KeyEntity> list = dao.find(KeyEntity.class, byAmount);
        assertEquals(1, list.size());
        assertEquals("O'Brien \\ co", list.get(0).name);
        // An empty map adds no condition, so both rows, plain and the quoted one, come back.
        assertEquals(2, dao.find(KeyEntity.class, new HashMap<String, Object>()).size());

        assertEquals(1, dao.delete(found));
        assertNull(dao.get(KeyEntity.class, byName));
    }

    @Test
    public void executeUpdateRollsBackAllWhenOneStatementFails() {
        keyTable("a");
        // The second statement fails, so the call answers 0 and the first update is rolled back,
        // leaving the single row at amount 1.
        assertEquals(0, dao.executeUpdate(new String[] { "update TB_KEY_ENTITY set amount = 5",
                "update TB_KEY_ENTITY set no_such_column = 1" }));
        assertEquals(1, dao.find(KeyEntity.class, Collections.<String, Object>singletonMap("amount", 1)).size());

        // Both statements succeed, so both changes stay: amount 5 and name b.
        assertEquals(1, dao.executeUpdate(new String[] { "update TB_KEY_ENTITY set amount = 5",
                "update TB_KEY_ENTITY set name = 'b'" }));
        assertEquals(5, dao.get(KeyEntity.class, Collections.<String, Object>singletonMap("name", "b")).amount);
    }
}
