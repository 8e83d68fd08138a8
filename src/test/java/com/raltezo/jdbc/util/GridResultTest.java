/*
 * Checks that FilesManager.get maps a stored FileInfo to a FileInfoVO, and that GridResult
 * serializes rows plus paging in two JSON shapes. It also checks how PagingObject.accountPage
 * derives 1-based row bounds, page counts and clamping from the total row count, the current page
 * and the page size.
 */
package com.raltezo.jdbc.util;

import com.raltezo.ContextTest;
import com.raltezo.jdbc.hibernate.file.business.FilesManager;
import com.raltezo.jdbc.hibernate.file.entity.FileInfo;
import com.raltezo.jdbc.hibernate.file.util.FileUtil;
import com.raltezo.jdbc.hibernate.file.vo.FileInfoVO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import net.sf.json.JSONObject;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class GridResultTest extends ContextTest {

    @Autowired
    private FilesManager filesManager;

    @Test
    public void filesManagerGetAndGridResultJson() {
        FileInfo fileInfo = FileUtil.create("grid.doc");
        FileInfoVO vo = filesManager.get(fileInfo.getId());
        assertEquals("grid.doc", vo.getName());
        assertEquals(fileInfo.getPath(), vo.getPath());
        // An unknown id maps to null rather than an empty view object.
        assertNull(filesManager.get("missing"));

        PagingObject paging = new PagingObject();
        paging.setTotalRow(21);
        // 21 rows at the default ten per page gives ceil(21/10) = 3 pages.
        paging.accountPage();
        GridResult<FileInfoVO> grid = new GridResult<FileInfoVO>(Arrays.asList(vo), paging);
        // toJsonString uses the keys total, paging and rows, while toExtJsonString names the same
        // data totalCount and items.
        JSONObject json = JSONObject.fromObject(grid.toJsonString());
        assertEquals(21, json.getInt("total"));
        assertEquals(3, json.getJSONObject("paging").getInt("totalPage"));
        assertEquals(fileInfo.getId(), json.getJSONArray("rows").getJSONObject(0).getString("id"));
        json = JSONObject.fromObject(grid.toExtJsonString());
        assertEquals(21, json.getInt("totalCount"));
        assertEquals("grid.doc", json.getJSONArray("items").getJSONObject(0).getString("name"));
    }

    @Test
    public void accountPageStartsPagesOneBased() {
        PagingObject paging = new PagingObject();
        paging.setTotalRow(25);
        paging.setCurPage(2);
        // Page 2 at ten per page spans rows 11 to 20, with startnum counted from 1.
        paging.accountPage();
        assertEquals(11, paging.getStartnum());
        assertEquals(20, paging.getEndnum());
        assertEquals(10, paging.getMaxResult());

        paging.setCurPage(3);
        // The last page is partial, rows 21 to 25, so maxResult drops to 5 and nextPage stays at
        // 3.
        paging.accountPage();
        assertEquals(21, paging.getStartnum());
        assertEquals(25, paging.getEndnum());
        assertEquals(5, paging.getMaxResult());
        assertEquals(3, paging.getNextPage());
        paging.setCurPage(4);
        // A page past the end has no rows left to fetch.
        paging.accountPage();
        assertEquals(0, paging.getMaxResult());

        paging.setTotalRow(0);
        // Zero rows still counts as one page, with the current page and start row reset to 1.
        paging.accountPage();
        assertEquals(1, paging.getStartnum());
        assertEquals(1, paging.getTotalPage());
        assertEquals(1, paging.getCurPage());

        // The first argument is the current page (10) and the second is the page size (5). Twelve
        // rows make three pages, so page 10 is clamped to page 3, which starts at row 11 and holds
        // 2 rows.
        paging = new PagingObject(10, 5);
        paging.setTotalRow(12);
        paging.accountPage();
        assertEquals(3, paging.getCurPage());
        assertEquals(11, paging.getStartnum());
        assertEquals(2, paging.getMaxResult());
    }
}
