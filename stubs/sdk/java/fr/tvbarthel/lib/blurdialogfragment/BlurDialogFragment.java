// Stand-in for the BlurDialogFragment library (support-v4 flavour; not served by any registry).
// A plain support DialogFragment with the library's hooks that the app overrides: debug log, dimming
// behind, action bar blurred too, down-scale factor, blur radius. The blur is the platform's
// blur-behind (Android 12+; none before).
package fr.tvbarthel.lib.blurdialogfragment;

import android.app.Dialog;
import android.os.Build;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

public class BlurDialogFragment extends DialogFragment {

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        if (window == null) {
            return;
        }
        if (isDimmingEnable()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            window.addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
            WindowManager.LayoutParams params = window.getAttributes();
            params.setBlurBehindRadius(Math.round(getBlurRadius() * Math.max(1f, getDownScaleFactor())));
            window.setAttributes(params);
        }
        if (isDebugEnable()) {
            Log.d("BlurDialogFragment", "radius " + getBlurRadius() + ", down scale " + getDownScaleFactor()
                    + ", dimming " + isDimmingEnable() + ", action bar blurred " + isActionBarBlurred());
        }
    }

    /** 是否输出调试信息 */
    protected boolean isDebugEnable() {
        return false;
    }

    /** 是否在模糊之上加暗色 */
    protected boolean isDimmingEnable() {
        return false;
    }

    /** 是否连同 ActionBar 一起模糊 */
    protected boolean isActionBarBlurred() {
        return false;
    }

    /** 模糊前的缩小倍数 */
    protected float getDownScaleFactor() {
        return 4.0f;
    }

    /** 模糊半径 */
    protected int getBlurRadius() {
        return 8;
    }
}
