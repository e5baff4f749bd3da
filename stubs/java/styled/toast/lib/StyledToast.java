// Stand-in for StyledToast (styled.toast.lib): a plain Android toast with the text.
package styled.toast.lib;

import android.content.Context;
import android.widget.Toast;

public class StyledToast {
    public static Toast make(Context context, CharSequence text) {
        return Toast.makeText(context, text, Toast.LENGTH_SHORT);
    }
}
