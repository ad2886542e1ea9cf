/*
 * Derives a system identifier by running an operating-system-specific shell command and scraping
 * its text output, and checks whether this host's address appears in an allowed list.
 * getMacAddress picks the command type from the os.name property, ParseMacAddress runs it through
 * RunCommand and extracts the identifier, and the result is cached in a static field for later
 * calls. checkHostAddress separately stores the first non-loopback dotted address in shared static
 * state before matching it against the list.
 */
package com.nortevia.xk.util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;

public class XSysIDGenerator {
	public static void main(String[] args) {
		System.out.println("-------------------------------------------------------------------------");
		System.out.println("XSysIDGenerator - CopyLight(C) 2013 Acme Systems, Inc.");
		System.out.println("-------------------------------------------------------------------------");
		try {
			System.out.println("System ID is : [" + getMacAddress() + "]");
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.out.println("-------------------------------------------------------------------------");
	}

	/**
	 * Type codes passed from getMacAddress through ParseMacAddress to RunCommand, which switches
	 * on them to choose the command.
	 */
	public static final int CONST_OS_TYPE_WINDOW = 1;
	public static final int CONST_OS_TYPE_LINUX = 2;
	public static final int CONST_OS_TYPE_AIX = 3;
	public static final int CONST_OS_TYPE_SUNOS = 4;
	public static final int CONST_OS_TYPE_HP_UX = 5;

	private static String ipAddress = null;
	private static String macAddress = null;
	
	/**
	 * Only the first successful call runs a command; later calls return the cached value. An
	 * os.name matching none of the prefixes throws and leaves the cache null.
	 */
	public static final String getMacAddress() throws IOException {
		String os = System.getProperty("os.name");

		if (macAddress == null) {
			if (os.startsWith("Windows")) {
				macAddress = ParseMacAddress(CONST_OS_TYPE_WINDOW);
			} else if (os.startsWith("Linux")) {
				macAddress = ParseMacAddress(CONST_OS_TYPE_LINUX);
			} else if (os.startsWith("AIX")) {
				macAddress = ParseMacAddress(CONST_OS_TYPE_AIX);
			} else if (os.startsWith("SunOS")) {
				macAddress = ParseMacAddress(CONST_OS_TYPE_SUNOS);
			} else if (os.startsWith("HP-UX")) {
				macAddress = ParseMacAddress(CONST_OS_TYPE_HP_UX);
			} else {
				throw new IOException("unknown operating system: " + os);
			}
		}
		return macAddress;
	}

	/**
	 * Reads the process's standard output byte by byte until end of stream, turning each byte into
	 * one char, and returns it as one string.
	 */
	private static final String RunCommand(int osType)
			throws IOException {
		Process p = null;
		switch (osType) {
		case CONST_OS_TYPE_WINDOW:
			p = Runtime.getRuntime().exec("ipconfig /all");
			break;
		case CONST_OS_TYPE_LINUX:
			p = Runtime.getRuntime().exec("ifconfig");
			break;
		case CONST_OS_TYPE_AIX:
			String[] cmd = { "/bin/sh", "-c", "lscfg -vp | grep Network | tr -d 'Network Address.............'" };
			p = Runtime.getRuntime().exec(cmd);
			break;
		case CONST_OS_TYPE_SUNOS:
			p = Runtime.getRuntime().exec("hostid");
			break;
		case CONST_OS_TYPE_HP_UX:
			p = Runtime.getRuntime().exec("/bin/uname -i");
			break;
		}

		InputStream stdoutStream = new BufferedInputStream(p.getInputStream());
		StringBuffer buffer = new StringBuffer();
		
		for (;;) {
			int c = stdoutStream.read();
			if (c == -1) {
				break;
			}
			buffer.append((char) c);
		}

		String outputText = buffer.toString();
		stdoutStream.close();

		return outputText;
	}

	/**
	 * Windows and Linux output is scanned for six hex pairs, skipping all-zero addresses, and
	 * returned as 12 hex digits. AIX yields the first output line, and SunOS and HP-UX yield the
	 * text before the first line separator.
	 */
	private static String ParseMacAddress(int type) throws IOException {
		String text = RunCommand(type);

		String result = null;
		String[] list = null;
		int index = 0;
		int length = 0;
		String symbol = null;

		if (type == CONST_OS_TYPE_WINDOW) {
			/*
			 * Mac Address 가 00-00-00-00-00-00 인 경우는 건너뛰고 다음 주소를 확인한다.
			 */
			symbol = "-";
			length = 17;
			list = text.split("\\p{XDigit}{2}(-\\p{XDigit}{2}){5}");
			
			for (String str : list) {
				// Each piece's length is the offset of the next match in the current text, because
				// text is cut after every skipped match. For "x 00-00-00-00-00-00 y
				// 0A-1B-2C-3D-4E-5F", the piece "x " gives offset 2 and a zero match. Text then
				// becomes " y 0A-...", and the piece " y " gives offset 3 and the real address.
				// The trailing piece spans the whole remaining text, so it is skipped.
				if (str.length() < text.length()) {
					index = str.length();
					result = text.substring(index, index + length);
		
					if (!result.equals("00" + symbol + "00" + symbol + "00" + symbol + "00" + symbol + "00" + symbol + "00")) {
						break;
					} else {
						text = text.substring(index + length);
					}
				}
			}
			// Strips the separators, so 0A-1B-2C-3D-4E-5F becomes 0A1B2C3D4E5F.
			result = result.replaceAll(symbol, "");
		} else if (type == CONST_OS_TYPE_LINUX) {
			symbol = ":";
			length = 17;
            list = text.split("\\p{XDigit}{2}(:\\p{XDigit}{2}){5}");
            
            for (String str : list) {
                if (str.length() < text.length()) {
                    index = str.length();
                    result = text.substring(index, index + length);

                    if (!result.equals("00" + symbol + "00" + symbol + "00" + symbol + "00" + symbol + "00" + symbol + "00")) {
                    	break;
                    } else {
                        text = text.substring(index + length);
                    }
                }
            }
            // Same scan as the Windows branch, with colon-separated pairs.
            result = result.replaceAll(symbol, "");
		} else if (type == CONST_OS_TYPE_AIX) {
			list = text.split(System.getProperty("line.separator"));
			result = list[0];
		} else if (type == CONST_OS_TYPE_SUNOS) {
			result = text.substring(0, text.indexOf(System.getProperty("line.separator")));
		} else if (type == CONST_OS_TYPE_HP_UX) {
			result = text.substring(0, text.indexOf(System.getProperty("line.separator")));
		}

		return result;
	}
	boolean checkHostAddress(ArrayList<String> ipList) {
		try {
			boolean isLoopBack = true;
			/* 클라이언트 IP 주소를 가져온다. */
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
			while (en.hasMoreElements()) {
				NetworkInterface ni = en.nextElement();
				Enumeration<InetAddress> inetAddresses = ni.getInetAddresses();
				while(inetAddresses.hasMoreElements()) {
					InetAddress ia = inetAddresses.nextElement();
					if(!ia.isLoopbackAddress()){
						// Requiring a dot keeps only IPv4-style text forms. The break plus the
						// flag stop both loops at the first hit.
						if( ia.getHostAddress() != null && ia.getHostAddress().indexOf(".") != -1){
							ipAddress = ia.getHostAddress();
							isLoopBack = false;
							break;
						}							
					}
				}
				// 한번이라도 루프백이 아닌 IP 를 찾았다면 반복문을 빠져나간다
				if( !isLoopBack ) break;
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		// 목록에 0.0.0.0 이 있거나 클라이언트 IP 가 목록에 있으면 true
		for (int i = 0; i < ipList.size(); i++) {
			// ipAddress is static, so if no address is found or enumeration fails, the value from
			// an earlier call, or null, is compared.
			if (ipList.get(i).equals("0.0.0.0") || ipList.get(i).equals(ipAddress)) {
				return true;
			}
		}
		// 목록에 0.0.0.0 도 없고 클라이언트 IP 도 없으면 false
		return false;
	}
}
