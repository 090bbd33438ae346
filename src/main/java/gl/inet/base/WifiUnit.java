/*
 * Checks whether a device's local IP lies in the same subnet as the phone's current Wi-Fi network,
 * using the gateway and netmask from Android's DHCP info. check2IPBlnSameEth first requires
 * checkWIFIConnect, then reads getGateWay and getNetmask and masks both addresses byte by byte.
 * The other helpers are standalone connectivity and address queries.
 */
package gl.inet.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import android.util.Log;

import gl.inet.common.RouteDevice;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class WifiUnit {

	public static boolean check2IPBlnSameEth(RouteDevice dev, Context context) {
		if (checkWIFIConnect(context)) {
			Log.i("CustomerHttpClient", "wifi 可用，并连接了网络");
			String gateWay = getGateWay(context);// 得到网关
			Log.i("LOGIN", "获得手机本地wifi/网关 == " + gateWay);

			String netMask = getNetmask(context);// 得到子网掩码
			Log.i("LOGIN", "获得手机以太网子网网掩码 == " + netMask);

			String routerIP = dev.getLocalIp();// 得到 设备IP 如 10.10.10.250
			Log.i("LOGIN", " 获得路由器IP地址 == " + routerIP);

			// Each dotted address splits into four decimal parts; a part that fails to parse
			// leaves its byte at 0, because the catch below swallows the error.
			String[] gateArray = gateWay.split("\\.");// IP
			// 地址用“.”分开成4段
			String[] netMaskArray = netMask.split("\\.");

			String[] localIPArray = routerIP.split("\\.");

			// 字符串转换成字节进行计算
			byte bnetMaskArray[] = new byte[4];
			// Despite its name, brouterIP is filled from the phone's gateway, while blocalIPArray
			// holds the device's address.
			byte brouterIP[] = new byte[4];
			byte blocalIPArray[] = new byte[4];

			for (int i = 0; i < 4; i++) {
				try {
					blocalIPArray[i] = (byte) Integer.parseInt(localIPArray[i]);
					brouterIP[i] = (byte) Integer.parseInt(gateArray[i]);
					bnetMaskArray[i] = (byte) Integer.parseInt(netMaskArray[i]);
				} catch (NumberFormatException e) {

				}
			}

			// 函数说明：& 是逻辑运算中的*、|是加、^是异或、～是反之、<< 是左移、>>是右移。
			if ((brouterIP[0] & bnetMaskArray[0]) == (blocalIPArray[0] & bnetMaskArray[0]) && (brouterIP[1] & bnetMaskArray[1]) == (blocalIPArray[1] & bnetMaskArray[1])
					&& (brouterIP[2] & bnetMaskArray[2]) == (blocalIPArray[2] & bnetMaskArray[2]) && (brouterIP[3] & bnetMaskArray[3]) == (blocalIPArray[3] & bnetMaskArray[3])) {
				Log.i("CustomerHttpClient", "2个IP 同一网段内");
				return true;
			} else {
				Log.i("CustomerHttpClient", "2个IP不在 同一网段内");
				return false;
			}
		}
		// Reached when Wi-Fi is unavailable or not connected; no addresses are compared.
		Log.i("CustomerHttpClient", "wifi 不可用");
		return false;
	}

	/*
	 * ======================================
	 * 具体实现检测当前是否有网络连接
	 */
	public static boolean checkNetworkCon(Context context) {
		// Looks at whichever network is active, not just Wi-Fi; a null result means there is none
		// and yields false.
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();

		if (ni != null) {
			if (ni.isConnected()) {
				return true;
			}
		}
		return false;
	}

	/*	
	 * ==================================
	 * 得到网关
	 */
	public static String getGateWay(Context context) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
		// DhcpInfo keeps the address as an int, and formatIpAddress turns it into the dotted
		// string that check2IPBlnSameEth splits.
		String s_gateway = Formatter.formatIpAddress(dhcpInfo.gateway);

		return s_gateway;
	}

	/*
	 * ===============================
	 * 得到子网掩码
	 */
	public static String getNetmask(Context context) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
		String s_netmask = Formatter.formatIpAddress(dhcpInfo.netmask);
		return s_netmask;
	}

	/*
	 * =============================
	 * 得到本机IP地址
	 */
	public byte[] GetLocalIP() {
		// Returns the raw bytes of the first address, across all interfaces, that is neither
		// loopback nor link-local, so it may hold 4 bytes for IPv4 or 16 for IPv6. It stays null
		// when nothing matches or the enumeration throws.
		byte[] ipAddr = null;
		try {
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
			while (en.hasMoreElements()) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
						ipAddr = inetAddress.getAddress();
						String ip = inetAddress.getHostAddress().toString();
						return ipAddr;
					}
				}
			}
		} catch (Exception ignored) {}
		return ipAddr;
	}

	/*
	 * =======================================
	 * 检测WIFI 是已经连接上可用网络
	 */
	public static boolean checkWIFIConnect(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Wi-Fi counts only when it is both available and connected.
		if (wifi.isAvailable() && wifi.isConnected()) {
			return true;
		} else {
			return false;
		}

	}
}
