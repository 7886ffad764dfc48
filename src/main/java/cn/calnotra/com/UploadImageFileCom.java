/*
 * Uploads files through HttpCom, authenticated with the IM token, and returns the server's reply
 * trimmed of whitespace.
 */
package cn.calnotra.com;

import cn.calnotra.com.http.HttpCom;
import cn.calnotra.com.http.HttpException;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.util.SharePrefs;
import cn.calnotra.util.TextUtil;

import java.io.File;

public class UploadImageFileCom {
	private static final String TAG = "ImageCom";
	public static final String DEFAULTSERVERURL = "http://203.0.113.10:8080/Simba-IFS/UploadFileForMobile";
	
	public static String uploadFile(final String url,final File file) throws HttpException {
		
		String bToken = AotImCom.getInstance().getToken();
		// An empty token is replaced by "1" so the request still carries a token value.
		if(TextUtil.isEmpty(bToken)){
			bToken = "1";
		}
		if (TextUtil.isEmpty(bToken)) {
			throw new HttpException("");
		} else {
			HttpCom api = new HttpCom(bToken);			
			// An empty url falls back to DEFAULTSERVERURL.
			final String serverUrl = TextUtil.isEmpty(url)?DEFAULTSERVERURL:url;
			String serverResult = api.post(serverUrl,file).asString();//上传服务器地址返回结果
			if(serverResult==null || !serverResult.contains("http://")){
				throw new HttpException("");
			}else{
				return serverResult.trim();
			}
		}
	}
	
	/**
	 * Posts to the face-upload URL kept in SharePrefs and passes simbaNum and fileName along. The
	 * reply is not checked before it is trimmed.
	 */
	public static String uploadHeaderImageFile(File file,int simbaNum,String fileName) throws HttpException{
		
		String token = AotImCom.getInstance().getToken();
		HttpCom api = new HttpCom(token);
		//通过HTTP接口上传图片到服务器，返回图片路径
		String serverResult = api.post(SharePrefs.getUploadFaceFileServiceUrl(), file, simbaNum,fileName).asString();//上传服务器地址返回结果
		return serverResult.trim();
	}
}
