/*
 * Static helpers for camera devices: reading a timestamp from a thumbnail file header, picking a
 * local IP address with a fixed fallback, parsing prefixed hex strings, reading and setting a
 * device's snap-screen flag, and mapping mode values. The methods keep no shared state; parseHexAt
 * relies on parseHexValue, and setSnapScreen passes multi-character codes to DeviceFeatures.
 */
package app.device.mode;

import lib.common.core.base.util.IoUtils;
import lib.base.util.Logger;
import app.bootstrap.AppBootstrap;
import app.device.cam.DeviceFeatures;
import app.device.cam.NetworkConstants;
import app.bootstrap.util.NetUtils;
import app.util.StringUtils;

import com.dalterex.app.core.modules.camera.model.Device;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

public class GoPlusUtils {
	public static final String TAG="GoPlusUtils";
	
	// Reads the little-endian time stored after the "TIME" marker in the first 33 bytes of the file
	public static long readThumbTime(String str) {
		if (StringUtils.isEmpty(str)) {
			return -1;
		}

		BufferedInputStream bufferedInputStream = null;
		try {
			File file = new File(str);
			// The file must be longer than 33 bytes; shorter, missing or directory paths fall
			// through to -1.
			if (file.exists() && file.isFile() && ((int) file.length()) > 33) {
				byte[] buff = new byte[33];
				bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
				bufferedInputStream.read(buff, 0, 33);
				bufferedInputStream.close();
				if (buff[25]=='T' && buff[26]=='I'
						&& buff[27]=='M' && buff[28]=='E') {
					// Bytes 29 to 32 are combined with byte 32 as the highest, so
					// 0x10,0x00,0x00,0x00 yields 16.
					long stamp = (buff[32] & 0xFF);
					stamp = ((stamp << 8) | (buff[31] & 0xFF));
					stamp = ((stamp << 8) | (buff[30] & 0xFF));
					stamp = ((stamp << 8) | (buff[29] & 0xFF));
					Logger.debug(TAG,"thumbPath Time = "+stamp);
					return stamp;
				}
			}
		} catch (Exception e) {
			Logger.error(TAG,e);
		} finally {
			// Closes the stream again if an exception skipped the close above.
			IoUtils.close(bufferedInputStream);
		}
		return -1;
	}
	
	public static String getIpAddress() {
		try {
			// An empty result or an exception falls back to DFT_IPADDR_GOPLUS.
			String localIP = NetUtils.getLocalIp(AppBootstrap.getInstance().context);
			if (!StringUtils.isEmpty(localIP)) {
				return localIP;
			}
		} catch (Exception e) {
			Logger.error(TAG,e);
		}
		return NetworkConstants.DFT_IPADDR_GOPLUS;
	}
	
	public static int parseHexValue(String capacity) {
        if (StringUtils.isEmpty(capacity) || capacity.length() <= 2) {
            return -1;
        }
        // Drops the first two characters and parses the rest as hex, so "0x1F" gives 31; non-hex
        // text throws NumberFormatException.
        return (int) Long.parseLong(capacity.substring(2), 16);
    }
	
	public static int parseHexAt(String[] codes, int index) {
        // An index past the end or an empty entry gives -1.
        if (index < codes.length) {
           String code = codes[index];
           if (!StringUtils.isEmpty(code)) {
               return parseHexValue(code);
           }
        }
        return -1;
    }
	
	public static boolean needsSnapScreen(Device d) {
		return d.devType == 7 && d.capacity.snapScreen != 1;
	}
	
	public static void setSnapScreen(Device d, String capacityCode) {
        if (d != null && !StringUtils.isEmpty(capacityCode)) {
            // A one-character code sets snapScreen to 1 only for '1', otherwise 0.
            if (capacityCode.length() == 1) {
                d.capacity.snapScreen = capacityCode.charAt(0) == '1' ? 1 : 0;
            } else {
                DeviceFeatures.parseCapacityCode(d, capacityCode);
            }
        }
    }
	
	public static boolean isSupportedDevice(Device d) {
        return true;
    }
	
	public static boolean isLegacyMode() {
		return false;
	}
	
	// Swaps the values 0 and 1; any other value is returned unchanged
	public static int mapModeValue(int value, boolean isGetMode) {
		// Both branches apply the same mapping, so isGetMode does not change the result.
		if (isGetMode) {
			if (value == 0) {
				return 1;
			} else if (value == 1) {
				return 0;
			} else if (value == 2) {
				return 2;
			} else if (value != 3) {
				return value;
			}
		} else if (value == 1) {
			return 0;
		} else if (value == 0) {
			return 1;
		} else if (value == 2) {
			return 2;
		} else if (value != 3) {
			return value;
		}
		// Only the value 3 reaches here.
		return 3;
	}
	
}
