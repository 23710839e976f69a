/*
 * Response shape for uploading an avatar, returning the stored file path.
 */
package cn.rentetix.lawyer.net.json;

/**
 * 上传头像响应json
 */

public class UploadAvatarResponseJson {

	public Head head;
	public Body body;

	public static class Head {
		public String errorCode;
		public String errorMsg;
		public String tranDate;
		public String tranTime;
	}

	public static class Body {
		/**
		 * This is the path where the uploaded avatar file was stored.
		 */
		public String filePath;
	}

}
