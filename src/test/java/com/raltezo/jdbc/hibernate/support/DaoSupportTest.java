/*
 * Runs HQL counting, lookup and paging through both DAO support classes against KeyEntity rows
 * built by the inherited keyTable, and looks up FileInfo records through FilesDAO by id list. The
 * assertions rely on each name getting an amount equal to its 1-based position, so "b" has amount
 * 2.
 */
package com.raltezo.jdbc.hibernate.support;

import com.raltezo.ContextTest;
import com.raltezo.jdbc.KeyEntity;
import com.raltezo.jdbc.PO;
import com.raltezo.jdbc.hibernate.file.dao.FilesDAO;
import com.raltezo.jdbc.hibernate.file.entity.FileInfo;
import com.raltezo.jdbc.hibernate.file.util.FileUtil;
import com.raltezo.jdbc.util.PagingObject;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class DaoSupportTest extends ContextTest {

    /**
     * Aliases the entity as po, so count queries and list queries share the same prefix and named
     * parameter.
     */
    private static final String FROM = "from " + KeyEntity.class.getName() + " po";

    @Test
    public void hibernate4SupportThroughFilesDAO() {
        FileInfo first = FileUtil.create("first.doc");
        FileInfo second = FileUtil.create("second.doc");
        FilesDAO filesDAO = (FilesDAO) context.getBean("filesDAO");
        // Ids are joined with commas, and the unknown "missing" id is skipped, which leaves two
        // results.
        List<FileInfo> found = filesDAO.find(first.getId() + "," + second.getId() + ",missing");
        assertEquals(2, found.size());

        keyTable("a", "b", "c");
        ZYHibernate4DaoSupport<KeyEntity> support = new ZYHibernate4DaoSupport<KeyEntity>();
        assertEquals(3L, support.count("select count(*) " + FROM));
        assertEquals("b", ((KeyEntity) support.get(FROM + " where po.amount = :a", amount(2))).name);
        // With two rows per page, page 2 starts at the third row ordered by amount, which is "c".
        PagingObject paging = new PagingObject();
        paging.setPerPageRow(2);
        paging.setCurPage(2);
        assertEquals("c", support.findWithPaging(paging, FROM + " order by po.amount").get(0).name);
    }

    @Test
    public void hibernateSupportOnTheSessionFactoryBean() {
        keyTable("r1", "r2", "r3", "r4", "r5", "r6", "r7", "r8", "r9", "r10", "r11", "r12");
        // Built through the autowiring bean factory so that its dependencies are injected, unlike
        // the plain new used above.
        ZYHibernateDaoSupport support = context.getAutowireCapableBeanFactory().createBean(ZYHibernateDaoSupport.class);
        String count = "select count(*) " + FROM + " where po.amount > :a";
        String query = FROM + " where po.amount > :a order by po.amount";
        assertEquals(12L, support.count("select count(*) " + FROM));
        // Of amounts 1 to 12, those above 2 number 10, and those above 10 are just 11 and 12.
        assertEquals(10L, support.count(count, amount(2)));
        assertEquals(2, support.find(query, amount(10)).size());

        PagingObject paging = new PagingObject();
        paging.setPerPageRow(5);
        paging.setCurPage(2);
        // Page 2 at five rows per page covers rows 6 to 10, so the first amount is 6.
        assertEquals(6, first(support.findWithPaging(paging, "select count(*) " + FROM, FROM + " order by po.amount")));
        paging.setCurPage(3);
        // Page 3 holds only rows 11 and 12, and the call sets maxResult to 2 on the paging object.
        List<? extends PO> last = support.findWithPaging(paging, count, query, amount(0));
        assertEquals(2, last.size());
        assertEquals(11, first(last));
        assertEquals(2, paging.getMaxResult());

        // With paging switched off, all 12 rows come back, and a null count query is accepted.
        paging.setNeedPaging(false);
        assertEquals(12, support.findWithPaging(paging, count, query, amount(0)).size());
        assertEquals(12, support.findWithPaging(paging, null, FROM).size());
    }

    /**
     * Supplies the single named parameter :a used by the queries.
     */
    private static Map<String, Object> amount(int value) {
        return Collections.<String, Object>singletonMap("a", value);
    }

    private static int first(List<? extends PO> list) {
        return ((KeyEntity) list.get(0)).amount;
    }
}
