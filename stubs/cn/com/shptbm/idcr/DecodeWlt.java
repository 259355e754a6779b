package cn.com.shptbm.idcr;

import android.graphics.Bitmap;

import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Stand-in for the native WLT photo decoder (libDecodeWlt). The real format is a vendor
 * compression; this stand-in draws the 1024 bytes of the .wlt file as a 32x32 grey image and
 * writes it as a PNG to the output path. Returns 1 on success, as the native call does.
 */
public class DecodeWlt {
    public int Wlt2Bmp(String wltPath, String outPath) {
        try {
            FileInputStream in = new FileInputStream(wltPath);
            byte[] wlt = new byte[1024];
            int n = 0;
            while (n < wlt.length) {
                int r = in.read(wlt, n, wlt.length - n);
                if (r < 0) break;
                n += r;
            }
            in.close();
            int[] pixels = new int[1024];
            for (int i = 0; i < pixels.length; i++) {
                int g = wlt[i] & 0xFF;
                pixels[i] = 0xFF000000 | (g << 16) | (g << 8) | g;
            }
            Bitmap bmp = Bitmap.createBitmap(pixels, 32, 32, Bitmap.Config.ARGB_8888);
            FileOutputStream out = new FileOutputStream(outPath);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
}
