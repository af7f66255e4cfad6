/*
 * Converts dip to pixels as dip × densityDpi / 160 with integer division; 10 dip at 480 dpi gives
 * 30.
 */
package belderio.media;

import android.content.Context;
import android.util.DisplayMetrics;

public class Tools {

	/*
	 * 独立像素转换
	 */
	public static int DipToPix(Context cont,int dip){
		DisplayMetrics dm = cont.getResources().getDisplayMetrics();
		int dpi = dm.densityDpi;
		int pix = dip * dpi / 160;
		return pix;
	}
}
