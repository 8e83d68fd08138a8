package com.raltezo.jdbc.hibernate.file.business;

import com.raltezo.jdbc.hibernate.file.vo.FileInfoVO;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 描述：文件管理
 */
public interface FilesManager {

	/**
	 * 描述：根据ID获取文件信息
	 * @param id
	 * @return
	 */
	public FileInfoVO get(String id);

	/**
	 * 描述：上传文件
	 * @param request
	 * @return
	 */
	public FileInfoVO upload(HttpServletRequest request) throws Exception;

	/**
	 * 描述：下载文件
	 * @param fileInfoId 
	 * @param type 
	 * @param response 
	 * @throws Exception 
	 */
	public void download(String fileInfoId, String type,
			HttpServletResponse response) throws Exception;

	/**
	 * 描述：搜索 ids为程序分隔符隔开的ID数组
	 * @param ids
	 * @return
	 */
	public List<FileInfoVO> find(String ids);

}
