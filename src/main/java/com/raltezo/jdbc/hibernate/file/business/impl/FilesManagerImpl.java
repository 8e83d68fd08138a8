/*
 * Serves file requests by turning servlet requests into FileInfo lookups, uploads and downloads,
 * and copying stored entities into FileInfoVO objects. Single lookups go through DAOUtil and
 * multi-ID searches through the injected FilesDAO. Upload and download hand the servlet I/O to
 * ServletUtil.
 */
package com.raltezo.jdbc.hibernate.file.business.impl;

import com.raltezo.common.utils.BeanUtil;
import com.raltezo.common.utils.ServletUtil;
import com.raltezo.common.utils.StringUtil;
import com.raltezo.jdbc.hibernate.DAOUtil;
import com.raltezo.jdbc.hibernate.file.business.FilesManager;
import com.raltezo.jdbc.hibernate.file.dao.FilesDAO;
import com.raltezo.jdbc.hibernate.file.entity.DeviceInfo;
import com.raltezo.jdbc.hibernate.file.entity.FileInfo;
import com.raltezo.jdbc.hibernate.file.entity.FileInfoBody;
import com.raltezo.jdbc.hibernate.file.util.FileUtil;
import com.raltezo.jdbc.hibernate.file.vo.FileInfoVO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.web.multipart.MultipartHttpServletRequest;

@Repository("filesManager")
public class FilesManagerImpl implements FilesManager {

	@Autowired
	private FilesDAO filesDAO;

	@Override
	public FileInfoVO get(String id) {
		return BeanUtil.copyProperties(
				DAOUtil.get(FileInfo.class, id),
				new FileInfoVO());
	}

	@Override
	public FileInfoVO upload(HttpServletRequest request) throws Exception {
		// The storage device is chosen by the request's deviceName parameter; when it is absent or
		// empty, the device named weboffice is used.
		DeviceInfo deviceInfo = FileUtil.getDeviceInfoByName(StringUtil.emptyToDefault(
				request.getParameter("deviceName"), "weboffice"));

		// The request must be multipart, or this cast fails. A null result means nothing was
		// stored, and it is passed on to the caller as null.
		FileInfo fileInfo = ServletUtil.fileUpload((MultipartHttpServletRequest) request, deviceInfo);
		if (null == fileInfo) {
			return null;
		}

		return BeanUtil.copyProperties(fileInfo, new FileInfoVO());
	}

	@Override
	public void download(String fileInfoId, String type, HttpServletResponse response)
			throws Exception {
		FileInfo fileInfo = DAOUtil.get(FileInfo.class, fileInfoId);
		if (null != fileInfo) {
			try {
				// With no type, or with no stored bodies, the whole file is sent unchanged.
				if (StringUtil.isNullOrEmpty(type)
						|| fileInfo.getFileInfoBodies().size() == 0) {
					ServletUtil.downloadFile(response, fileInfo);
					return;
				}

				// Every body whose type matches is sent, named after the file with the type as
				// extension, so a file named report with type pdf is sent as report.pdf. An
				// unnamed file uses a fixed fallback name. If no body matches, nothing is written.
				for (FileInfoBody fb : fileInfo.getFileInfoBodies()) {
					if (type.equals(fb.getType())) {
						ServletUtil.downloadFile(response, fb,
								(StringUtil.isNullOrEmpty(fileInfo.getName()) ? "相关文件" : fileInfo.getName()) + "." + type);
					}
				}
			} catch (ServletException e) {
				// Errors are logged and then rethrown, so the caller still sees the failure.
				e.printStackTrace();
				throw e;
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	@Override
	public List<FileInfoVO> find(String ids) {
		List<FileInfoVO> list = new ArrayList<FileInfoVO>();

		// Empty input skips the query and returns an empty, modifiable list.
		if (StringUtil.isNullOrEmpty(ids)) {
			return list;
		}

		for (FileInfo po : this.filesDAO.find(ids)) {
			list.add(BeanUtil.copyProperties(po, new FileInfoVO()));
		}

		return list;
	}

}
