/*
 * Holds one file for a form upload: its name, raw bytes, the form field it belongs to and its
 * content type, all set once in the constructor and read through getters.
 */
package cn.ralrotra.client703021.api;

//上传的文件
public class FormFile {
	private String filname;//文件名
	private byte[] data;//文件数据
	private String formname;//表单字段名
	private String contentType;//内容类型

	public FormFile(String filname, byte[] data, String formname, String contentType) {
		this.filname = filname;
		this.data = data;
		this.formname = formname;
		this.contentType = contentType;
	}

	public String getFilname() {
		return filname;
	}

	public byte[] getData() {
		return data;
	}

	public String getFormname() {
		return formname;
	}

	public String getContentType() {
		return contentType;
	}
}
