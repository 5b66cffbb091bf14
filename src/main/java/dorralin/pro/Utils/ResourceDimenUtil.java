/*
 * Looks up a dimension resource by decoded name, type and package, returning its pixel size, or 0
 * when getIdentifier finds no resource.
 */
package dorralin.pro.Utils;

import android.content.Context;

import dorralin.pro.Strings;

public class ResourceDimenUtil {
	public static float getStatusBarHeight(Context context){
		int resourceId=context.getResources().getIdentifier(Strings.decode(""),Strings.decode(""),Strings.decode(""));
		float dimension=0;
		if(resourceId>0) dimension=context.getResources().getDimension(resourceId);
		return dimension;
	}
}
