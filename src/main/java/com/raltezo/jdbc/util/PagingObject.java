package com.raltezo.jdbc.util;

import java.io.Serializable;

/**
 * 封装分页相关的数据信息
 */
public class PagingObject implements Serializable {


	private static final long serialVersionUID = -8834015389905950340L;
	
	private int curPage;// 当前页
	private int endnum;//查询结束的位置
	private int maxResult;
	private boolean needPaging = true;
	private int perPageRow;// 每页行数
	private int startnum;//查询开始的位置
	private int totalPage;// 总页数
	private int totalRow;// 总行数
	
	
	public PagingObject(){
		init();
	}
	
	public PagingObject(int offset, int limit) {
		init();
		setPerPageRow(limit);
		setCurPage(offset / perPageRow + 1);
	}

	public void accountPage() {
		// A page size below 1 is taken as 1, also with paging off, so the division below holds.
		if (perPageRow < 1) {
			perPageRow = 1;
		}
		if (totalRow > 0) {
			// Ceiling division: totalRow 25 and perPageRow 10 give totalPage 3. startnum is
			// one-based: on curPage 2 it is 11.
			totalPage = (totalRow - 1) / perPageRow + 1;
			startnum = perPageRow * (curPage - 1) + 1;
			// On a full page maxResult is perPageRow. On the last page, curPage 3 of 25 rows gives
			// endnum 25 and maxResult 25 - 21 + 1 = 5; a page past the last gets maxResult 0.
			if (curPage * perPageRow < totalRow) {
				endnum = curPage * perPageRow;
				maxResult = perPageRow;
			} else {
				endnum = totalRow;
				maxResult = Math.max(totalRow - startnum + 1, 0);
			}
		} else {
			// No rows resets the values to the same defaults as init.
			totalRow = 0;
			totalPage = 1;
			curPage = 1;
			startnum = 1;
			endnum = 10;
		}
	}

	public int getCurPage() {
		return curPage;
	}

	public int getEndnum() {
		return endnum;
	}

	public int getFirstPage() {
		return 1;
	}
	
	public int getMaxResult() {
		return maxResult;
	}

	public int getNextPage() {
		// Stays on the last page instead of running past it. getPrePage likewise stays on page 1.
		if (curPage == totalPage) {
			return totalPage;
		} else {
			return curPage + 1;
		}
	}

	/**
	 * @return Returns the number of rows per page.
	 * 
	 */
	public int getPerPageRow() {
		return perPageRow;
	}

	public int getPrePage() {
		if (curPage == 1) {
			return curPage;
		} else {
			return curPage - 1;
		}
	}

	public int getStartnum() {
		return startnum;
	}

	/**
	 * @return Returns the pages.
	 * 
	 */
	public int getTotalPage() {
		return totalPage;
	}

	/**
	 * @return Returns the rows.
	 */
	public int getTotalRow() {
		return totalRow;
	}

	/**
	 * Called by both constructors. maxResult is not touched and stays 0 until accountPage runs.
	 */
	public void init() {
		curPage = 1;
		startnum = 1;
		endnum = 10;
		perPageRow = 10;
		totalPage = 1;
		totalRow = 0;
	 	needPaging = true;
	}

	public boolean isNeedPaging() {
		return needPaging;
	}

	public void setCurPage(int curPage) {
		this.curPage = curPage;
		if (this.curPage < 1) {
			this.curPage = 1;
		}

	}

	public void setEndnum(int endnum) {
		this.endnum = endnum;
		if (this.endnum < 1) {
			this.endnum = 1;
		}
	}

	public void setMaxResult(int maxResult) {
		this.maxResult = maxResult;
		if (this.maxResult < 1) {
			this.maxResult = 1;
		}
	}

	public void setNeedPaging(boolean needPaging) {
		this.needPaging = needPaging;
	}


	/**
	 * Values of zero or less are ignored and the previous size is kept.
	 */
	public void setPerPageRow(int perPageRow) {
		if (perPageRow > 0) {
			this.perPageRow = perPageRow;
		}
	}

	public void setStartnum(int startnum) {
		this.startnum = startnum;
		if (this.startnum < 1) {
			this.startnum = 1;
		}
	}

	/**
	 * @param totalPage
	 *            The pages to set.
	 * 
	 */
	public void setTotalPage(int totalPage) {
		if (totalPage > 0) {
			this.totalPage = totalPage;
		}
	}

	/**
	 * @param totalRow
	 *            The rows to set.
	 */
	public void setTotalRow(int totalRow) {
		this.totalRow = totalRow;
		if (this.totalRow < 0) {
			this.totalRow = 0;
		}
	}
	
	/**
	 * These setters assign directly, skipping the lower bounds that setCurPage, setStartnum and
	 * setPerPageRow apply.
	 */
	public void setPage(int page) {this.curPage = page;}
	
	public void setRows(int rows) {this.perPageRow = rows;}
	
	public void setStart(int start){this.startnum = start;}
	
	public void setLimit(int limit){this.perPageRow = limit;}

}
