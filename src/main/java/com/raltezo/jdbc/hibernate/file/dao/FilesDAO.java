/*
 * Declares the lookup of several FileInfo records from one comma-separated ID string.
 */
package com.raltezo.jdbc.hibernate.file.dao;

import com.raltezo.jdbc.hibernate.file.entity.FileInfo;

import java.util.List;

public interface FilesDAO {
    /**
     * 描述：搜索 ids为程序分隔符隔开的ID数组
     * @param ids
     * @return
     */
    public List<FileInfo> find(String ids);
}
