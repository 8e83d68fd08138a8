/*
 * Exercises DAOUtil's static Hibernate helpers on KeyEntity rows built by keyTable: the
 * single-entity lifecycle, HQL and SQL queries with named parameters, paging through PagingObject,
 * and how setOrder turns OrderObjects into an order by clause.
 */
package com.raltezo.jdbc.hibernate;

import com.raltezo.ContextTest;
import com.raltezo.jdbc.KeyEntity;
import com.raltezo.jdbc.hibernate.file.entity.FileInfo;
import com.raltezo.jdbc.hibernate.file.util.FileUtil;
import com.raltezo.jdbc.util.OrderObject;
import com.raltezo.jdbc.util.PagingObject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class DAOUtilTest extends ContextTest {

    /**
     * The fully qualified class name with alias po serves as the HQL entity reference, and the
     * queries below extend it.
     */
    private static final String FROM = "from " + KeyEntity.class.getName() + " po";

    @Test
    public void entityLifecycle() {
        // The table starts empty, so the counts below see only the rows made in this test.
        keyTable();
        KeyEntity entity = new KeyEntity("k1", "first", 1);
        entity.setId("ignored");
        // The id set beforehand is replaced by the generated uuid.
        DAOUtil.save(entity);
        assertFalse("ignored".equals(entity.getId()));

        KeyEntity stored = DAOUtil.get(KeyEntity.class, entity.getId());
        assertEquals("first", stored.name);
        // A null id answers null instead of throwing.
        assertNull(DAOUtil.get(KeyEntity.class, null));
        stored.name = "renamed";
        DAOUtil.update(stored);
        // getByKey looks up by the key property, here k1, and sees the rename.
        assertEquals("renamed", DAOUtil.getByKey(KeyEntity.class, "k1").name);
        assertEquals(stored.getId(), DAOUtil.getByProperty(KeyEntity.class, "amount", 1).getId());
        // No row is named first any more, so the lookup answers null.
        assertNull(DAOUtil.getByProperty(KeyEntity.class, "name", "first"));

        KeyEntity second = new KeyEntity("k2", "second", 2);
        // A blank id makes saveOrUpdate insert the row; the second call then updates that same
        // row.
        second.setId(" ");
        DAOUtil.saveOrUpdate(second);
        second.amount = 1;
        DAOUtil.saveOrUpdate(second);
        // k1 has amount 1 and second was changed to 1, so two rows match; the empty map counts all
        // rows, which is also 2.
        assertEquals(2, DAOUtil.getCount(KeyEntity.class, Collections.<String, Object>singletonMap("amount", 1)));
        assertEquals(2, DAOUtil.getCount(KeyEntity.class, new HashMap<String, Object>()));

        KeyEntity loaded = new KeyEntity();
        // load fills an existing instance with the stored state of that id.
        DAOUtil.load(loaded, second.getId());
        assertEquals("k2", loaded.key);
        loaded.name = "changed in memory";
        // refresh rereads the row, discarding the unsaved name change.
        DAOUtil.refresh(loaded);
        assertEquals("second", loaded.name);
        // evict and alive both hand back the same instance they were given.
        assertEquals(loaded, DAOUtil.evict(loaded));
        assertEquals(loaded, DAOUtil.alive(loaded));

        DAOUtil.delete(loaded);
        assertNull(DAOUtil.get(KeyEntity.class, second.getId()));
    }

    @Test
    public void queriesWithParametersAndUniqueResults() {
        // The rows get amounts 1 to 4: a=1, b=2, c=3 and c=4.
        keyTable("a", "b", "c", "c");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("names", Arrays.asList("a", "c"));
        // A collection parameter expands inside the in list, so a and both c rows give 3.
        assertEquals(3, DAOUtil.findWithoutPaging(FROM + " where po.name in (:names)", params).size());
        assertEquals(4, DAOUtil.findWithoutPaging(FROM).size());
        assertEquals(1, DAOUtil.find(FROM + " where po.name = :name",
                Collections.<String, Object>singletonMap("name", "b")).size());

        // count answers a long, hence 2L.
        assertEquals(2L, DAOUtil.count("select count(*) " + FROM + " where po.name = 'c'"));
        assertEquals(1L, DAOUtil.count("select count(*) " + FROM + " where po.name = :name",
                Collections.<String, Object>singletonMap("name", "a")));

        String unique = "select po.amount " + FROM + " where po.name = :name";
        assertEquals(2, DAOUtil.get(unique, Collections.<String, Object>singletonMap("name", "b")));
        assertNull(DAOUtil.get(unique, Collections.<String, Object>singletonMap("name", "none")));
        // Two rows named c answer null just like no match does, rather than throwing.
        assertNull(DAOUtil.get(unique, Collections.<String, Object>singletonMap("name", "c")));

        // Plain SQL on table columns: amounts 3 and 4 are above 2, both rows are named c, and each
        // row is an Object array of the selected columns.
        List<Object[]> rows = DAOUtil.executeSQL("select name, amount from TB_KEY_ENTITY where amount > :min",
                Collections.<String, Object>singletonMap("min", 2));
        assertEquals(2, rows.size());
        assertEquals("c", rows.get(0)[0]);
    }

    @Test
    public void findWithPagingGivesTheRowsOfThePage() throws Exception {
        // Twelve rows with amounts 1 to 12.
        keyTable("r1", "r2", "r3", "r4", "r5", "r6", "r7", "r8", "r9", "r10", "r11", "r12");
        String ordered = "select po " + FROM + " where po.amount > :min order by po.amount";
        Map<String, Object> params = Collections.<String, Object>singletonMap("min", 0);

        PagingObject paging = new PagingObject();
        paging.setPerPageRow(5);
        // With five rows per page, page 2 covers rows 6 to 10, and the total of 12 gives
        // ceil(12/5) = 3 pages.
        paging.setCurPage(2);
        assertEquals(Arrays.asList(6, 7, 8, 9, 10), amounts(DAOUtil.findWithPaging(paging, ordered, params)));
        assertEquals(12, paging.getTotalRow());
        assertEquals(3, paging.getTotalPage());

        paging.setCurPage(1);
        // This overload pages a query that has no named parameters.
        assertEquals(Arrays.asList(1, 2, 3, 4, 5), amounts(DAOUtil.findWithPaging(paging, FROM + " order by po.amount")));

        paging.setCurPage(3);
        String countQuery = "select count(*) " + FROM + " where po.amount > :min";
        // The explicit count query supplies the total, and page 3 holds only the last two rows, 11
        // and 12.
        assertEquals(Arrays.asList(11, 12), amounts(DAOUtil.findWithPaging(paging, ordered, countQuery, params)));

        // With paging off every row comes back, the current page is reset to 1, and the total is
        // still filled in.
        paging.setNeedPaging(false);
        assertEquals(12, DAOUtil.findWithPaging(paging, ordered, params).size());
        assertEquals(1, paging.getCurPage());
        assertEquals(12, paging.getTotalRow());

        PagingObject none = new PagingObject();
        // A fresh PagingObject with no matching rows gives an empty list and a total of 0.
        assertEquals(0, DAOUtil.findWithPaging(none, FROM + " where po.amount > 99").size());
        assertEquals(0, none.getTotalRow());

        FileInfo twoBodies = FileUtil.saveByteArrayToFileInfo("t".getBytes(), FileUtil.create("two.txt"));
        FileUtil.saveByteArrayToFileInfo("p".getBytes(), twoBodies, "pdf");
        // The join yields one row per body, two here for txt and pdf. distinct collapses them to
        // one, and the total of 1 shows that the count honours distinct too.
        String distinct = "select distinct f from FileInfo f join f.fileInfoBodies b where f.id = :id";
        PagingObject joined = new PagingObject();
        assertEquals(1, DAOUtil.findWithPaging(joined, distinct,
                Collections.<String, Object>singletonMap("id", twoBodies.getId())).size());
        assertEquals(1, joined.getTotalRow());
    }

    @Test
    public void setOrderAppendsOnlyPropertyPaths() {
        OrderObject byName = order("po", "name", true);
        OrderObject byAmount = order(null, "amount", false);
        // A prefix is joined to the column with a dot, while a null prefix leaves the column
        // alone.
        assertEquals("q order by po.name asc", DAOUtil.setOrder(byName, "q"));
        // Null entries are skipped, and clauses are joined by commas without spaces.
        assertEquals("q order by po.name asc,amount desc",
                DAOUtil.setOrder(new OrderObject[] { byName, null, byAmount }, "q"));

        OrderObject injected = order("po", "name; drop table x", true);
        OrderObject badPrefix = order("po.", "name", true);
        OrderObject off = order("po", "name", true);
        off.setOrder(false);
        // A column that is not a plain property path is dropped entirely, leaving the query
        // unchanged.
        assertEquals("q", DAOUtil.setOrder(injected, "q"));
        // The injected column, the prefix ending in a dot and the entry switched off with
        // setOrder(false) are all left out, so only amount desc remains.
        assertEquals("q order by amount desc",
                DAOUtil.setOrder(new OrderObject[] { injected, badPrefix, off, byAmount }, "q"));
        // An empty array leaves the query as it is.
        assertEquals("q", DAOUtil.setOrder(new OrderObject[0], "q"));
        assertNotNull(DAOUtil.getSession());
    }

    /**
     * Builds an ordering entry with the given prefix, property and direction, leaving the order
     * switch at its default.
     */
    private static OrderObject order(String prefix, String column, boolean ascending) {
        OrderObject order = new OrderObject();
        order.setPrefix(prefix);
        order.setOrderColum(column);
        order.setAscending(ascending);
        return order;
    }

    /**
     * Reads each result's amount so lists compare by value; every element must be a KeyEntity.
     */
    private static List<Integer> amounts(List<?> entities) {
        Integer[] amounts = new Integer[entities.size()];
        for (int i = 0; i < amounts.length; i++) {
            amounts[i] = ((KeyEntity) entities.get(i)).amount;
        }
        return Arrays.asList(amounts);
    }
}
