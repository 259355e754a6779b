/*
 * Turns identity-card photo bytes into a Bitmap or into image bytes. Input of exactly 1024 bytes
 * is treated as wlt data: it is written to 123.wlt in the cache directory, converted by DecodeWlt
 * into 123.png, and the png is then read back. Input of any other length is used directly as
 * encoded image data. These fixed cache file names are shared by every call.
 */
package sunrise;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.com.shptbm.idcr.DecodeWlt;

import com.renletro.icardreader.model.IdentityCardZ;
import com.tormerix.base.application.BaseApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 处理II代身份证照片信息
 * 方法dealIDImage(byte[] imageByte)返回Bitmap处理后的图片
 * 方法dealIDImageToByteArray(byte[] imageByte)返回imageByte的处理结果
 */
public class IDImageUtil {

	public static Bitmap dealIDImage(final byte[] imageByte) {
		Bitmap bitmap = null;
		if (imageByte.length == 1024) {
			bitmap = BitmapFactory.decodeStream(decodeImageToFileInputStream(imageByte));
		} else {
			try {
				// An exception thrown while decoding is caught here, so the method returns null.
				bitmap = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}
	
	public static byte[] dealIDImageToByteArray(final byte[] imageByte) {
		byte[] dealIdImageByte = null;
		if (imageByte.length == 1024) {
			decodeImage(imageByte);
			try {
				File png = new File(BaseApplication.getApp().getCacheDir().getAbsolutePath() + "/123.png");
				FileInputStream in = new FileInputStream(png);
				// The buffer is sized to the png file's length, and readFully fills it completely
				// or throws.
				dealIdImageByte = new byte[(int) png.length()];
				new java.io.DataInputStream(in).readFully(dealIdImageByte);
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
				// A read failure, such as a missing png after the decode failed, yields null.
				dealIdImageByte = null;
			}
		} else {
			// The same array is returned without conversion.
			dealIdImageByte = imageByte;
		}
		return dealIdImageByte;
	}

	// 将wlt数据写入文件并解码为png
	private static void decodeImage(byte[] wlt) {
		FileOutputStream fos;
		String filename = BaseApplication.getApp().getCacheDir().getAbsolutePath() + "/123.wlt";
		String desfilename = BaseApplication.getApp().getCacheDir().getAbsolutePath() + "/123.png";
		// a png left from an earlier card must not stand in for this one when decoding fails
		new File(desfilename).delete();
		try {
			fos = new FileOutputStream(new File(filename));
			try {
				fos.write(wlt);
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
				// Returning here skips the conversion, so no png exists and the readers find no
				// file.
				return;
			}
			
			new DecodeWlt().Wlt2Bmp(filename, desfilename);
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	private static FileInputStream decodeImageToFileInputStream(final byte[] imageByte) {
		decodeImage(imageByte);
		// 创建FileInputStream流
		FileInputStream fileInputStream = null;
		try {
			// If the conversion produced no png, this returns null.
			fileInputStream = new FileInputStream(BaseApplication.getApp().getCacheDir().getAbsolutePath() + "/123.png");

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return fileInputStream;
	}
	
    
	/**
	 * 生成身份证正反面图片
	 *
	 * @param activity 用于读取图片模板
	 * @param IdCard 身份证信息
	 * @return 结果中按键名(cardon/cardoff)取图片文件
	 */
	public static Object makeIDImage(Activity activity, IdentityCardZ IdCard) { 
		// A new IDCardImg is built on each call, so no card fields carry over between calls.
		return new IDCardImg(activity).create(IdCard);
	}
	
}
