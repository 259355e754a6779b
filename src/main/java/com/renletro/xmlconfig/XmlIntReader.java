/*
 * Reads one integer setting from an XML file in the assets, located by the name of its element.
 * The pull parser walks every event, and the text right after a matching start tag is kept. -12345
 * stands for "not found", and every failure is reported as an XmlConfigException.
 */
package com.renletro.xmlconfig;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Xml;

import com.renletro.xmlexception.XmlConfigException;
import com.renletro.log2.Logger;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class XmlIntReader {
	public int readIntFromAssets(Context context, String assetFileName, String name)throws XmlConfigException {
		InputStream is = null;
		// 获得assets资源管理器

		try {
			AssetManager am = context.getAssets();
			// 打开XML配置文件
			is = am.open(assetFileName);
		} catch (IOException e1) {
			//无XML配置文件
			throw new XmlConfigException(0, "XML配置文件不存在");
			
		}

		// Because -12345 means "not found", a tag whose value is exactly -12345 is also reported
		// as missing.
		int value = -12345;

		try {
			value = parseIntTag(is , name);
			is.close();
			
			if (value ==  -12345) {
				//无该字段配置
				throw new XmlConfigException(1, "XML配置参数不存在");
			}
			
		} catch (Exception e) {
			// Every failure here, including the "not found" case above, is rewrapped with code 1
			// and the message of the exception.
			throw new XmlConfigException(1, e.getMessage());
		}

		return value;
	}

	public int parseIntTag(InputStream stream , String name) throws Exception {
	
		String tagInt = null;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(stream, "UTF-8");

		int eventType = parser.getEventType();

		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			// 开始元素事件
			case XmlPullParser.START_TAG:
				Logger.logError(XmlIntReader.class,  "XmlPullParser.START_TAG = " + parser.getName());
				// If several elements share the name, each match overwrites tagInt, so the last
				// one wins.
				if (parser.getName().equals(name)) {
					// Moves to the event right after the start tag, which holds the text for an
					// element like <timeout>30</timeout>.
					parser.next();
					
					tagInt = parser.getText();

					Logger.logError(XmlIntReader.class, "tagInt = " + tagInt);
					
				}
				break;
			case XmlPullParser.END_TAG:
				break;
			}

			// 进入下一个元素并触发相应事件
			eventType = parser.next();
		}

		if (tagInt != null) {
			// For "30" this returns 30; text with surrounding whitespace or no digits makes
			// parseInt throw.
			return Integer.parseInt(tagInt);
		} else {
			//不存在该字段参数
			return -12345;
		}
	}
}
