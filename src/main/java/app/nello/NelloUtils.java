/*
 * Byte-to-hex formatting for logs and ids, a device-type check, and an HTTP thumbnail download
 * from the camera.
 */
package app.nello;

import app.camera.remote.CameraAddress;
import lib.net.http.download.FileDownloader;

import lib.base.util.Logger;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;

import java.io.File;
import java.io.IOException;

public class NelloUtils {

	public static String bytesToHex(byte[] bytes)  
	{ 
	    StringBuffer md5str = new StringBuffer();  
	    //把数组每一字节换成16进制连成字符串  
	    int digital;  
	    for ( int i = 0; i < bytes.length; i++) 
	    {  
	        // Masking with 0xff makes negative bytes map to 0-255, and a zero is prepended to
	        // single digits, so {0x0A, 0xFF} gives lowercase "0aff".
	        digital = bytes[i] & 0xff;
	  
	        String  hexstr = Integer.toHexString(digital);  
	        if (hexstr.length() < 2)
	        	md5str.append(0);  
	        md5str.append(hexstr);
	    }
	   
	    return md5str.toString();
	}  
	
	/**
	 * Formats only length bytes starting at offset as uppercase pairs; for example, {0x01, 0xAB,
	 * 0x10} with offset 1 and length 2 gives "AB10". Offset plus length past the array end throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String bytesToHexRange(byte[] bytes,int offset,int length){
		String s="";
		for(int i=(int) offset; i < length + offset; i++) {
			
			String hex = Integer.toHexString(bytes[i]&0xff);

			if(hex.length() == 1) {

			hex = '0' + hex;

			}
			s+=hex.toUpperCase();
		}
		return s;
	}
	
	
	public static boolean isOnrealDevice(Device device){
		// True only when both the device API type is 4 and the SDK runs in onreal mode.
		return device.devApiType==4 && DalterexSDK.appMode==AppMode.onreal;
	}
	
	public static boolean downloadThumbnail(Device device,RemoteFile file){
		String url = "http://"+device.ipAddrStr+file.thumbnailRemotePath;
		FileDownloader downloader = new FileDownloader();
		try {
			File targetFile = new File(file.getThumbnailLocalPath());
			downloader.download(CameraAddress.url(url), targetFile,null, false);
			// A download counts as success only if the file exists and is over 1000 bytes; a
			// smaller file is deleted and false is returned, and an IOException is logged and also
			// returns false.
			if ( targetFile.exists() && targetFile.length()>1000L){
				return true;
			}
			if ( targetFile.exists()){
				targetFile.delete();
			}
		} catch (IOException e) {
			Logger.exception("NelloUtils", e);
		}
		return false;
	}
}
