/*
 * Provides static helpers for plain TCP sockets and for local network identity. Text goes out and
 * comes back in GBK, in one of two framings that must match on both ends: raw bytes read until the
 * peer closes, or an eight-byte decimal length header followed by exactly that many bytes. The
 * other helpers probe a loopback port and pick the local IPv4 address, host name and MAC address
 * from the network interfaces in the order they are listed.
 */
package delicacy.socket;

import delicacy.common.GenericBase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.Enumeration;

import org.apache.log4j.Logger;

public class SocketUtils {

    private static final Logger LOGGER = Logger.getLogger(SocketUtils.class);

    public static final int MAX_BUFF_LENGTH = 65536;

    public static void main(String[] args) throws SocketException {
        try {
            System.out.println(getLocalMac());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Tries a loopback connection with a three-second timeout; any IOException, including a
     * timeout, means closed, and the socket is closed either way.
     */
    public static boolean isSocketPortOpen(int port) {
        try (Socket client = new Socket()) {
            String address = "127.0.0.1";
            System.out.printf("connect to [%3$s] %1$s:%2$d\n", address, port, Thread.currentThread().getName());
            client.connect(new InetSocketAddress(address, port), 3000);
            return true;
        } catch (IOException ex) {
            return false;
        }
    }

    /**
     * Takes the first interface that has a hardware address and returns its first address without
     * a colon, so IPv6 addresses are skipped; returns null if none qualifies.
     */
    public static String getLocalHostAddress() throws UnknownHostException, SocketException {
        Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
        while (networkInterfaces.hasMoreElements()) {
            NetworkInterface network = networkInterfaces.nextElement();

            Enumeration<InetAddress> ias = network.getInetAddresses();

            byte[] mac = network.getHardwareAddress();
            if (mac != null) { // not the localhost. find the MAC address as the WEB server.
                while (ias.hasMoreElements()) {
                    InetAddress ia = ias.nextElement();
                    String hostAddress = ia.getHostAddress();
                    if (!hostAddress.contains(":")) {
                        return hostAddress;
                    }
                }
            }
        }
        return null;
    }

    public static String formatServerAddress(String src) throws Exception {
        if (src == null) {
            return null;
        }
        if (!src.startsWith("http")) {
            return src;
        }
        return new URL(src).getHost();
    }

    public static String getLocalHostName() throws UnknownHostException {
        return InetAddress.getLocalHost().getHostName();
    }

    /**
     * A null socket falls back to the local host address rather than failing.
     */
    public static String getRemoteAddress(Socket s) throws UnknownHostException, SocketException {
        if (s == null) {
            return getLocalHostAddress();
        }
        SocketAddress peerAddress = s.getRemoteSocketAddress();
        return ((InetSocketAddress) peerAddress).getAddress().getHostAddress();
    }

    /**
     * Picks the first interface with a six-byte hardware address and prints each byte as two
     * uppercase hex digits joined by dashes; negative bytes print unsigned, so -1 gives "FF".
     */
    public static String getLocalMac() throws SocketException, UnknownHostException {
        Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
        while (networkInterfaces.hasMoreElements()) {
            NetworkInterface network = networkInterfaces.nextElement();
            byte[] mac = network.getHardwareAddress();
            if (mac != null && mac.length == 6) { // not the localhost. find the MAC address as the WEB server.
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < mac.length; i++) {
                    sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));
                }
                return sb.toString();
            }
        }
        return null;
    }

    /**
     * Sends no length, so the receiver can only find the end when this side closes its output.
     */
    public static void sendDataWithoutLength(Socket s, String xml) throws UnsupportedEncodingException, IOException {
        byte[] sendBytes = xml.getBytes("GBK");
        OutputStream os = s.getOutputStream();
        os.write(sendBytes);
        os.flush();
    }

    /**
     * Reads until end of stream, so it blocks until the peer shuts down its output; each chunk
     * reallocates the whole buffer.
     */
    public static String receiveDataWithoutLength(Socket s) throws UnsupportedEncodingException, IOException {
        InputStream is = s.getInputStream();
        byte[] finalBuff = new byte[0];
        byte[] buff = new byte[MAX_BUFF_LENGTH];
        int receivedLen;
        while ((receivedLen = is.read(buff, 0, MAX_BUFF_LENGTH)) != -1) {
            byte[] tmpBuff = new byte[finalBuff.length + receivedLen];
            System.arraycopy(finalBuff, 0, tmpBuff, 0, finalBuff.length);
            System.arraycopy(buff, 0, tmpBuff, finalBuff.length, receivedLen);
            finalBuff = tmpBuff;
        }
        return new String(finalBuff, 0, finalBuff.length, Charset.forName("GBK"));
    }

    /**
     * The header is the byte count left-aligned and space-padded to eight characters, e.g. 123
     * bytes gives "123     "; it stays eight bytes only while the count has at most eight digits.
     */
    public static void sendData(Socket s, String xml) throws UnsupportedEncodingException, IOException {
        byte[] sendBytes = xml.getBytes("GBK");
        byte[] sendDataLength = String.format("%1$-8d", sendBytes.length).getBytes();
        OutputStream os = s.getOutputStream();
        os.write(sendDataLength);
        os.write(sendBytes);
        os.flush();
    }

    public static String receiveData(Socket s) throws UnsupportedEncodingException, IOException {
        InputStream is = s.getInputStream();
        byte[] buff = new byte[10];
        // The whole header must arrive in this single read; a shorter read is treated as a length
        // error.
        if (is.read(buff, 0, 8) != 8) {
            throw new IOException("read data length error");
        }
        String sl = new String(buff, 0, 8);
        int len = GenericBase.__getInt(sl);
        if (len < 0) {
            throw new IOException("read data length error");
        }
        // Initial capacity is capped at 64 KB so a large claimed length does not allocate its full
        // size up front.
        ByteArrayOutputStream received = new ByteArrayOutputStream(Math.min(len, MAX_BUFF_LENGTH));
        buff = new byte[MAX_BUFF_LENGTH];
        int receivedLen;
        // Each read asks for at most what is still missing, so bytes after this frame stay in the
        // stream.
        while (received.size() < len
                && (receivedLen = is.read(buff, 0, Math.min(MAX_BUFF_LENGTH, len - received.size()))) != -1) {
            received.write(buff, 0, receivedLen);
        }
        // Ending the stream before len bytes arrive is an error rather than a short result.
        if (received.size() < len) {
            throw new IOException("read data length error");
        }
        byte[] finalBuff = received.toByteArray();
        return new String(finalBuff, 0, finalBuff.length, Charset.forName("GBK"));
    }

    /**
     * With a null original this copies the first len bytes of appended; otherwise it returns a new
     * array holding original followed by those len bytes.
     */
    public static byte[] appendBytes(byte[] original, byte[] appended, int len) {
        byte[] buff;
        if (original == null) {
            buff = new byte[len];
            System.arraycopy(appended, 0, buff, 0, len);
        } else {
            buff = new byte[original.length + len];
            System.arraycopy(original, 0, buff, 0, original.length);
            System.arraycopy(appended, 0, buff, original.length, len);
        }
        return buff;
    }

}
