/*
 * Builds an HQL query over FileInfo that matches any of the IDs in a comma-separated string, with
 * each ID bound as its own named parameter.
 */
package com.raltezo.jdbc.hibernate.file.dao.impl;

import com.raltezo.common.utils.StringUtil;
import com.raltezo.jdbc.hibernate.file.dao.FilesDAO;
import com.raltezo.jdbc.hibernate.file.entity.FileInfo;
import com.raltezo.jdbc.hibernate.support.ZYHibernate4DaoSupport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository("filesDAO")
public class FilesDAOImpl extends ZYHibernate4DaoSupport<FileInfo> implements FilesDAO {

    @Override
    public List<FileInfo> find(String ids) {
        Map<String, Object> params = new HashMap<String, Object>();

        // The 1=1 lets the ID clause be appended with and. With no IDs, the query returns every
        // FileInfo.
        StringBuilder query = new StringBuilder("from " + FileInfo.class.getName() + " po where 1=1 ");

        // 根据ID查询
        if (!StringUtil.isNullOrEmpty(ids)) {
            query.append(" and (");
            int i = 0;

            // Each ID gets a numbered parameter, so a,b yields ( po.id=:id_0 or po.id=:id_1 ) with
            // id_0=a and id_1=b.
            for (String id : StringUtil.split(ids, ",")) {
                if (i == 0) {
                    query.append(" ");
                } else {
                    query.append(" or ");
                }
                query.append("po.id").append("=:id_" + i);
                params.put("id_" + i, id);

                i++;
            }
            query.append(" )");
        }

        return findWithoutPaging(query.toString(), params);
    }

}
