/*
 * Provides byte and string encodings: an MD5 hex digest of a string, a reversible XOR-with-5 mask,
 * and gzip compression combined with that mask. compress gzips and then masks, while decompress
 * unmasks and then gunzips, so decompress(compress(x)) returns the contents of x. Errors are
 * printed rather than thrown, and they turn into an empty string or a null result.
 */
package com.iflytek.msc.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class CodecUtils {
    public static synchronized String md5(String str) {
        String md5Code = "";
        // Any exception, including a NullPointerException from a null str, is caught and leaves
        // md5Code as the empty string.
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            char[] datas = str.toCharArray();
            byte[] temp = new byte[datas.length];

            int i;
            for (i = 0; i < datas.length; ++i) {
                // The cast keeps only the low byte of each char, e.g. 'é' (0xE9) stays 0xE9 but
                // '€' (0x20AC) becomes 0xAC, so only chars up to 0xFF hash like their ISO-8859-1
                // bytes.
                temp[i] = (byte) datas[i];
            }

            temp = digest.digest(temp);
            StringBuffer sb = new StringBuffer();

            for (i = 0; i < temp.length; ++i) {
                // Masking with 255 maps the signed byte to 0..255, and values below 16 get a
                // leading zero so every byte gives two hex digits, e.g. 10 becomes "0a", for 32
                // characters in all.
                int value = 255 & temp[i];
                if (value < 16) {
                    sb.append("0");
                }

                sb.append(Integer.toHexString(value));
            }

            md5Code = sb.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return md5Code;
    }

    // Masks the data in place by XOR-ing every byte with 5
    public static byte[] xorBytes(byte[] data) {
        if (data == null) {
            return null;
        }

        // Applying the mask twice restores the input, e.g. 0x41 ^ 5 = 0x44 and 0x44 ^ 5 = 0x41;
        // the caller's array itself is changed and returned.
        for (int i = 0; i < data.length; ++i) {
            data[i] = (byte) (data[i] ^ 5);
        }

        return data;
    }

    public static byte[] compress(byte[] data) {
        byte[] compressData = null;
        if (data == null) {
            return null;
        } else {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzip = null;
            try {
                gzip = new GZIPOutputStream(out);
                gzip.write(data);
                // finish() writes the gzip trailer; without it toByteArray would hold an
                // incomplete stream that decompress cannot read.
                gzip.finish();
                gzip.flush();
                compressData = out.toByteArray();

                // This is the same XOR-with-5 mask as xorBytes, applied after compression, and
                // decompress removes it first.
                for (int i = 0; i < compressData.length; ++i) {
                    compressData[i] = (byte) (compressData[i] ^ 5);
                }
            } catch (IOException e) {
                // On an IOException compressData stays null, so the method returns null.
                e.printStackTrace();
            } finally {
                try {
                    if (gzip != null) {
                        gzip.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return compressData;
        }
    }

    // Unmasks the data in place, then gunzips it
    public static byte[] decompress(byte[] data) {
        byte[] decompressData = null;
        if (data != null) {
            // This changes the caller's array, so passing the same array to decompress a second
            // time re-masks it and fails.
            for (int i = 0; i < data.length; ++i) {
                data[i] = (byte) (data[i] ^ 5);
            }
            ByteArrayInputStream in;
            ByteArrayOutputStream out;
            GZIPInputStream gzip;
            in = new ByteArrayInputStream(data);
            out = new ByteArrayOutputStream();
            gzip = null;
            try {
                gzip = new GZIPInputStream(in);
                byte[] datas = new byte[1024];

                int count;
                // Reads in 1024-byte chunks until end of stream; corrupt or non-gzip input throws
                // an IOException and the method returns null.
                while ((count = gzip.read(datas, 0, datas.length)) != -1) {
                    out.write(datas, 0, count);
                }
                decompressData = out.toByteArray();
                out.flush();
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                try {
                    if (gzip != null) {
                        gzip.close();
                    }
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            return decompressData;
        } else {
            return null;
        }
    }
}
