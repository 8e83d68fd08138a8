/*
 * Spring MVC controller under the file path that serves file downloads and uploads through
 * FilesManager, lists file records as JSON, renders the upload page and streams the upload
 * widget's SWF from the classpath. Download routes with and without a type segment share one
 * method, and upload answers either the stored file's JSON or the text false.
 */
package com.raltezo.jdbc.hibernate.file.view;

import com.raltezo.common.VO;
import com.raltezo.common.mvc.FreeMarkerController;
import com.raltezo.jdbc.hibernate.file.business.FilesManager;
import com.raltezo.jdbc.hibernate.file.vo.FileInfoVO;

import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("file")
public class FilesController extends FreeMarkerController {

	private final Logger log = Logger.getLogger(FilesController.class);

	/**
	 * <pre>
	 * 文件上传，下载管理controller
	 * 提供下载功能和上传功能
	 * 1，直接链接使用下载功能
	 * 2，通过ajax调用上传功能
	 * </pre>
	 */

	@Autowired
	private FilesManager filesManager;
	
	@RequestMapping("download/{fileInfoId}")
	@ResponseBody
	public void download(@PathVariable String fileInfoId, HttpServletResponse response) {
		// The route without the type segment forwards a null type, so both routes share the same
		// manager call and error handling.
		download(fileInfoId, null, response);
	}
	
	/**
	 * 文件下载
	 * @param fileInfoId 文件信息id
	 */
	@RequestMapping("download/{fileInfoId}/{type}")
	@ResponseBody
	public void download(@PathVariable String fileInfoId, @PathVariable String type, HttpServletResponse response) {
		// Any exception from the manager is logged and answered with status 500, unless the
		// response was already committed.
		try {
			filesManager.download(fileInfoId, type, response);
		} catch (Exception e) {
			log.error("文件下载出错", e);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

	/**
	 * <pre>
	 * 文件上传
	 * </pre>
	 * @return 成功时返回文件信息，失败的时候返回 false
	 */
	@RequestMapping("upload")
	@ResponseBody
	public String upload(HttpServletRequest request) {
		// vo stays null when the manager throws, so a failure and a null result both answer the
		// text false; only a fixed message is logged, without the exception.
		FileInfoVO vo = null;
		try {
			vo = filesManager.upload(request);
		} catch (Exception e) {
			log.info("上传文件失败!");
		}
		return null == vo ? "false" : vo.getJsonString();
	}

	/**
	 * <pre>
	 * 文件上传ajax功能页面
	 * </pre>
	 * @param fileInfoIds 文件信息id
	 */
	@RequestMapping(value = "manager", method = RequestMethod.GET)
	public String manager(String fileInfoIds, ModelMap map) {
		// The raw id string goes to the template unchanged; the view name comes from the inherited
		// getViewName.
		map.put("fileInfoIds", fileInfoIds);
		return getViewName("ftls/index");
	}

	@RequestMapping(value = "find", method = RequestMethod.POST)
	@ResponseBody
	public String find(String ids) {
		// The ids string goes to the manager as is, and the returned VO list is rendered as JSON
		// array text.
		return VO.voListToJson(filesManager.find(ids)).toString();
	}
	
	@RequestMapping(value = "uploadifyswf", method = RequestMethod.POST)
	@ResponseBody
	public InputStream getUploadifySWF() {
		// The relative path resolves against this class's package on the classpath; if the
		// resource is absent the stream is null.
		return this.getClass().getResourceAsStream("ftls/uploadify.swf");
	}

	@Override
	public String index(HttpServletRequest request, ModelMap map) {
		return null;
	}
}
