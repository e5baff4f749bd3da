// Stand-in for Toasty (com.github.GrenderG:Toasty): coloured toasts with an icon and a text.
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class Toasty {
    public static Toast error(Context context, CharSequence message) {
        // Shows the platform delete icon; Toasty uses its own clear icon.
        return custom(context, message, context.getDrawable(android.R.drawable.ic_delete),
                0xFFD50000, 0xFFFFFFFF, Toast.LENGTH_SHORT, true, true);
    }

    public static Toast custom(Context context, CharSequence message, Drawable icon, int tintColor,
                               int textColor, int duration, boolean withIcon, boolean shouldTint) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // A flat colour here; Toasty tints a rounded frame and shows it untinted otherwise.
        if (shouldTint) layout.setBackgroundColor(tintColor);
        ImageView iconView = new ImageView(context);
        iconView.setImageDrawable(icon);
        iconView.setVisibility(withIcon ? View.VISIBLE : View.GONE);
        TextView textView = new TextView(context);
        textView.setText(message);
        textView.setTextColor(textColor);
        layout.addView(iconView);
        layout.addView(textView);
        Toast toast = new Toast(context);
        toast.setDuration(duration);
        toast.setView(layout);
        return toast;
    }
}
