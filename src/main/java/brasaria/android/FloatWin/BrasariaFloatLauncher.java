/*
 * Acts as the drop target shown while the floating button is dragged. It inflates its layout into
 * itself and exposes the image, which the button uses to test whether the finger is over it. The
 * image switches between two drawables according to that test.
 */
package brasaria.android.FloatWin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import brasaria.android.pay.Brasaria_GetResId;
import brasaria.tools.android.logs.Logs;

public class BrasariaFloatLauncher extends LinearLayout{

    private Context mContext;
    private View mView;
    public ImageView launcherImg;
    public int width;
    public int height;
    public BrasariaFloatLauncher(Context context) {
        super(context);
        mContext = context;
        init();
    }

    private BrasariaFloatLauncher(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        init();
    }


    private void init(){
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // With this as the root, the layout is attached here and inflate returns this view.
        mView = inflater.inflate(Brasaria_GetResId.GetId(mContext, "brasaria_float_launcher", "layout"),this);
        launcherImg = (ImageView) mView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_float_launcher_img", "id"));
        // These are declared layout sizes and may be the negative MATCH_PARENT or WRAP_CONTENT
        // constants rather than pixels.
        width = launcherImg.getLayoutParams().width;
        height = launcherImg.getLayoutParams().height;
        Logs.i("info", "launcherImg  width=" + width+"height=" + height);
    }

    /**
     * Called on each drag move with the result of isReadyToLaunch.
     */
    public void updateLauncherStatus(boolean readyToLaunch){
        if(readyToLaunch){
            launcherImg.setImageResource(Brasaria_GetResId.GetId(mContext, "brasaria_float_delete_up","drawable"));
        }else{
            launcherImg.setImageResource(Brasaria_GetResId.GetId(mContext, "brasaria_float_delete_on", "drawable"));
        }
    }

}
