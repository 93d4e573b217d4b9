// Stand-in for the set-top box (a device this machine lacks). It answers each discovery request
// on UDP 6000 with its name, key port, serial number and type, sent to the requester's address at
// the port the request names, and prints the JSON of each packet that reaches its key port,
// decrypted the way RemoteKeySender encrypts it.
// Usage: java -cp target/test-classes stubs.SetTopBox <password> [keyPort (7666)] [serialNumber] [name]
package stubs;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SetTopBox {
    private static final Pattern REQUEST = Pattern.compile("\"protocol\":\"remote_stb_1.0\".*\"port\":(\\d+)");

    /** AES/CBC/PKCS5Padding, the password's bytes zero-padded to a 32-byte key, RemoteKeySender's IV. */
    public static String decrypt(byte[] data, int length, String password) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(password.getBytes(), 32), "AES"),
                new IvParameterSpec("erghnlhbnmbnkghy".getBytes(StandardCharsets.UTF_8)));
        return new String(cipher.doFinal(data, 0, length), StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws Exception {
        String password = args[0];
        int keyPort = args.length > 1 ? Integer.parseInt(args[1]) : 7666;
        String serialNumber = args.length > 2 ? args[2] : "0000000000001";
        String name = args.length > 3 ? args[3] : "Set-top box";
        String reply = "{\"name\":\"" + name + "\",\"port\":\"" + keyPort + "\",\"serialNumber\":\""
                + serialNumber + "\",\"type\":\"stb\"}";

        DatagramSocket discovery = new DatagramSocket(6000);
        new Thread(() -> {
            byte[] buf = new byte[1024];
            while (true) {
                try {
                    DatagramPacket request = new DatagramPacket(buf, buf.length);
                    discovery.receive(request);
                    Matcher m = REQUEST.matcher(new String(buf, 0, request.getLength(), StandardCharsets.UTF_8));
                    if (!m.find()) continue;
                    byte[] answer = reply.getBytes(StandardCharsets.UTF_8);
                    discovery.send(new DatagramPacket(answer, answer.length, request.getAddress(), Integer.parseInt(m.group(1))));
                    System.out.println("discovery from " + request.getAddress().getHostAddress() + ": answered " + reply);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

        DatagramSocket keys = new DatagramSocket(keyPort);
        System.out.println("set-top box " + serialNumber + ": discovery on UDP 6000, keys on UDP " + keyPort);
        byte[] buf = new byte[2048];
        while (true) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            keys.receive(packet);
            try {
                System.out.println("key " + decrypt(buf, packet.getLength(), password));
            } catch (GeneralSecurityException e) {
                System.out.println("a packet that does not decrypt with this password");
            }
        }
    }
}
