package mbookstore.font;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Asset paths of the app fonts (Thai-capable) and helpers to apply them to a view tree.
 */
public class FontHelper {

	public static final String Normal = "fonts/Garuda.ttf";
	public static final String Bold = "fonts/Garuda-Bold.ttf";

	/** Sets the font on root, if it is a TextView, and on every TextView below it. */
	public static void applyFont(Context context, View root, String fontAssetPath) {
		if (root == null) {
			return;
		}
		applyFont(root, Typeface.createFromAsset(context.getAssets(), fontAssetPath));
	}

	private static void applyFont(View view, Typeface typeface) {
		if (view instanceof TextView) {
			((TextView) view).setTypeface(typeface);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				applyFont(group.getChildAt(i), typeface);
			}
		}
	}

	/** Text sizes are left as the layouts set them. */
	public static void applyFontSize(Context context, View root) {
	}
}
