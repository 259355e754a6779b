/*
 * Draws the front and back of an identity card onto the image templates on.jpg and off.jpg from
 * the activity's assets, and writes both as JPEG files to a temp folder in the cache directory.
 * create copies the card data into fields first, and createOn and createOff then read those
 * fields. The result is a FileMessage whose header is 0 with a map keyed "cardon" and "cardoff" on
 * success, or -1 with the exception message and a null map on failure.
 */
package sunrise;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.renletro.util.TextUtil;
import com.renletro.logging.ErrorLogger;
import com.renletro.model.Header;
import com.renletro.model.FileMessage;
import com.renletro.icardreader.model.IdentityCardZ;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class IDCardImg {

	/**
	 * Gives access to the asset templates and to the cache directory where the output files are
	 * written.
	 */
	private Activity activity;
	
	public IDCardImg(Activity activity) {
		this.activity = activity;
	}

	private String name; 
	private String sex; 
	private String ethnicity; 
	private String birth; 
	private String address; 
	private String cardNo; 
	private String authority; 
	/**
	 * Holds the first 8 characters of the period; createOff overwrites this field and validTo with
	 * the dotted form.
	 */
	private String validFrom; 
	private String validTo; 
	/**
	 * Raw photo bytes from the card, which IDImageUtil.dealIDImage turns into a bitmap.
	 */
	private byte[] avatar;
	
	
	// 生成反面
	private Bitmap createOff() throws Exception {

		AssetManager am = activity.getResources().getAssets();
		InputStream inputstream = am.open("off.jpg");

		// The decoded asset is copied to a mutable ARGB_8888 bitmap because a Canvas can only draw
		// onto a mutable bitmap.
		Bitmap bitmap = BitmapFactory.decodeStream(inputstream).copy(
				Bitmap.Config.ARGB_8888, true);
		
		Canvas canvas = new Canvas(bitmap);
		
		Paint paint = new Paint();
		
		paint.setTextSize(33);
		canvas.drawText(authority, 405, 457, paint);
		// An 8-character date such as "20200101" becomes "2020.01.01"; dates of any other length
		// are drawn unchanged.
		if (validFrom.length()==8) {
			validFrom = validFrom.substring(0,4) + "." + validFrom.substring(4,6) + "." + validFrom.substring(6);
		}
		if (validTo.length()==8) {
			validTo = validTo.substring(0,4) + "." + validTo.substring(4,6) + "." + validTo.substring(6);
		}
		
		paint.setTextSize(32);
		canvas.drawText(validFrom +"-"+ validTo,405,530, paint);
		
		return bitmap;
	}

	// 生成正面
	private Bitmap createOn() throws Exception {

		AssetManager am = activity.getResources().getAssets();
		InputStream inputstream = am.open("on.jpg");
		Bitmap bitmap = BitmapFactory.decodeStream(inputstream).copy(
				Bitmap.Config.ARGB_8888, true);

		Bitmap photo = IDImageUtil.dealIDImage(avatar);
		
		Canvas canvas = new Canvas(bitmap);
		
		Paint paint = new Paint();
		
		paint.setTextSize(43);
		canvas.drawText(name, 187, 119, paint);
		
		paint.setTextSize(34);
		canvas.drawText(sex, 187, 193, paint);
		canvas.drawText(ethnicity, 375, 193, paint);
		
		// The address is wrapped at 11 characters per line over at most three lines. For example,
		// 30 characters split into 0–10, 11–21 and 22–29, and the third line takes all the rest
		// however long it is.
		int length=address.length();
		if (length>22){
			canvas.drawText(address.substring(0, 11), 187, 340, paint);
			canvas.drawText(address.substring(11, 22), 187, 388, paint);
			canvas.drawText(address.substring(22), 187, 428, paint);
		} else if (length>11) {
			canvas.drawText(address.substring(0, 11), 187, 340, paint);
			canvas.drawText(address.substring(11), 187, 388, paint);
		} else {
			canvas.drawText(address, 187, 340, paint);
		}
		
		// 生日
		String year;
		String month;
		String day;
		// An empty birth reads the year, month and day from cardNo positions 6–9, 10–11 and 12–13.
		// "19900215" splits into 1990, 02 and 15. "1990年02月15日" is split at 年, 月 and 日. Any other
		// form falls back to cardNo.
		if (TextUtil.isEmpty(birth)) {
			year = cardNo.substring(6, 10);
			month = cardNo.substring(10, 12);
			day = cardNo.substring(12, 14);
		} else if (birth.length()==8){
			year = birth.substring(0, 4);
			month = birth.substring(4, 6);
			day = birth.substring(6);
		} else if (birth.indexOf("年")!=-1){
			year = birth.substring(0,birth.indexOf("年"));
			month = birth.substring(birth.indexOf("年")+1,birth.indexOf("月"));
			day = birth.substring(birth.indexOf("月")+1,birth.indexOf("日"));
		} else {
			year = cardNo.substring(6, 10);
			month = cardNo.substring(10, 12);
			day = cardNo.substring(12, 14);
		}
		paint.setTextSize(37);
		canvas.drawText(year, 187, 266, paint);
		canvas.drawText(month, 330, 266, paint);
		canvas.drawText(day, 415, 266, paint);

		paint.setTextSize(45);
		canvas.drawText(cardNo, 330, 525, paint);
		
		Matrix mMatrix = new Matrix();
		mMatrix.setScale(600f, 85f, 290, 356);
		
		// The 290×356 photo region is stretched into the 870×1068 rectangle at (600, 85), which is
		// three times its size.
		canvas.drawBitmap(photo, new Rect(0, 0, 290, 356), new Rect(600, 85, 600+870, 85+1068), null);

		return bitmap;
	}
	
	private void setIDInfo(IdentityCardZ IdCard) {
		this.name = IdCard.name; 
		sex = IdCard.sex; 
		ethnicity = IdCard.ethnicity; 
		birth = IdCard.birth; 
		address = IdCard.address; 
		cardNo = IdCard.cardNo; 
		authority = IdCard.authority; 
		// A period such as "20200101-20300101" yields "20200101" and "20300101", and the separator
		// at index 8 is skipped.
		validFrom = IdCard.period.substring(0, 8); 
		validTo = IdCard.period.substring(9); 
		avatar = IdCard.avatar;
	}
	
	public Object create(IdentityCardZ IdCard) {
		
		// Runs outside the try block, so an exception here (for example from a period shorter than
		// 8 characters) escapes create instead of becoming a -1 message.
		setIDInfo(IdCard);
		
		try {

			File dir = new File(
					activity.getCacheDir()
							.getAbsolutePath() +  "/temp/");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			
			// The fixed file names mean each call overwrites the images from the previous call.
			File onFile = new File(dir, "on.jpg");
			Bitmap bitmapOn = createOn();
			try {
				BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(onFile));
				// compress reports failure through its return value, so the stream is closed first
				// and then an IOException is thrown. The outer catch turns that exception into the
				// -1 result.
				boolean written = bitmapOn.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				bos.flush();
				bos.close();
				if (!written) {
					throw new IOException("图片写入失败");
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
			
			File offFile = new File(dir, "off.jpg");
			Bitmap bitmapOff = createOff();
			try {
				BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(offFile));
				boolean written = bitmapOff.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				bos.flush();
				bos.close();
				if (!written) {
					throw new IOException("图片写入失败");
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
			Map<String, File> fs = new HashMap<String, File>();
			fs.put("cardon", onFile);
			fs.put("cardoff", offFile);
			
			return new FileMessage(new Header(0,"生成成功"), fs);
			
		} catch (Exception e) {
			// Failures from opening assets, drawing or writing all end here, and the exception
			// message becomes the header text.
			ErrorLogger.logError("身份证照片生成报错===========================================",e);
			return new FileMessage(new Header(-1,"错误：" + e.getMessage()), null);
			}
		
	}

}
