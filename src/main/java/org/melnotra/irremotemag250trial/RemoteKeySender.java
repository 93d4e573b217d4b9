/*
 * Sends a keyboard key press to a remote host as AES-encrypted JSON in one UDP datagram.
 * sendKeyPress builds the message and resolves the host on the calling thread, storing both in
 * shared fields. It then starts a SendTask that copies them and encrypts and sends in the
 * background. Port and key are read only when the task runs.
 */
package org.melnotra.irremotemag250trial;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class RemoteKeySender {
    String host;
    int port;
    InetAddress address;
    JSONObject payload;
    String key;
    String iv = "erghnlhbnmbnkghy";

    /**
     * An empty port string leaves port at 0, and any other non-numeric value makes the constructor
     * throw NumberFormatException.
     */
    public RemoteKeySender(String host, String key, String port) {
        this.host = host;
        this.key = key;
        if (!port.equals("")) {
            this.port = Integer.parseInt(port);
        }
    }

    public void sendKeyPress(int keycode, int metaState, int unicodeChar) {
        payload = new JSONObject();
        try {
            payload.put("msgType", "keyboardKey");
            payload.put("action", "press");
            payload.put("metaState", metaState);
            payload.put("keycode", keycode);
            payload.put("unicode", unicodeChar);

            // If resolution fails, the exception is only printed and the task still starts with
            // the address kept from an earlier press, or null on the first.
            this.address = InetAddress.getByName(this.host);
        } catch (Exception e) {
            e.printStackTrace();
        }

        new SendTask().execute();
    }

    private class SendTask extends AsyncTask<Void, Void, Void> {
        // Taken when the press is made, so a later press cannot change what this task sends.
        JSONObject payload = RemoteKeySender.this.payload;
        InetAddress address = RemoteKeySender.this.address;

        private void sendPacket(byte[] data, InetAddress dest, int port) throws IOException {
            // A fresh socket is used for each packet and is closed by try-with-resources even when
            // send throws.
            try (DatagramSocket s = new DatagramSocket()) {
                DatagramPacket p = new DatagramPacket(data, data.length, dest, port);
                s.send(p);
            }
        }

        protected Void sendPayload(Void... v) {
            sendJson(payload, address, port, key );
            return null;
        }

        protected Void doInBackground(Void... v) {
            return sendPayload(v);
        }

        /**
         * Every failure, from encoding to sending, is printed and dropped, so the caller gets no
         * signal.
         */
        public void sendJson(JSONObject payload, InetAddress host, int port, String key) {
            try {
                byte[] data = encrypt(payload.toString().getBytes("UTF-8"), key);
                this.sendPacket(data, host, port);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public byte[] encrypt(byte[] dataBytes, String key2ndPart)
                throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
                InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
                IllegalBlockSizeException, NoSuchPaddingException {

            // This makes a 32-byte AES-256 key: the bytes of key2ndPart in the default charset
            // fill it from the front, and the rest stays zero. A string longer than 32 bytes
            // throws here, and sendJson absorbs that.
            byte[] key = new byte[32];

            for (int i = 0; i < key2ndPart.getBytes().length; i++)
                key[i] = key2ndPart.getBytes()[i];

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The same IV is used for every message and is not sent, so the packet holds only
            // ciphertext padded to a multiple of 16 bytes; for example, 70 bytes of JSON become
            // 80.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"),
                    new IvParameterSpec(iv.getBytes("UTF-8")));
            return cipher.doFinal(dataBytes);
        }
    }
}
