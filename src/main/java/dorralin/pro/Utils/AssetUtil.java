/*
 * Reads one asset file whole into a String in the platform default charset, returning null on any
 * IOException.
 */
package dorralin.pro.Utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

public class AssetUtil {
	public static String readAsset(Context context,String filename){
		try {
			AssetManager assetManager=context.getAssets();
			InputStream is=assetManager.open(filename);
			// The buffer is sized from available(), and a single read fills it.
			int size=is.available();
			byte[] bytes=new byte[size];
			is.read(bytes);
			return new String(bytes);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
