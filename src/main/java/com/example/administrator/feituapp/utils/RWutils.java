/*
 * Reads a whole file into memory, copying it in 4096-byte chunks into a byte array; returns null
 * when opening or reading fails.
 */
package com.example.administrator.feituapp.utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class RWutils {
    public static byte[] loadFileFromSDCard(String filePath) {
        BufferedInputStream bufferedInputStream = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            bufferedInputStream = new BufferedInputStream(new FileInputStream(
                    new File(filePath)));
            byte[] buffer = new byte[4096];
            int len = 0;
            // read returns -1 only at end of file; the last chunk can be shorter, so only len
            // bytes are written.
            while (-1 != (len = bufferedInputStream.read(buffer))) {
                out.write(buffer, 0, len);
                out.flush();
            }
            byte[] bytes = out.toByteArray();
            return bytes;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs after the return too, closing both streams; the returned array stays valid.
            try {
                out.close();
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
